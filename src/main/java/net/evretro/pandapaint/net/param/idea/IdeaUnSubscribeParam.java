/*
 * Builds an unsubscribe request from the given idea id and the logged-in user's id. It mirrors
 * IdeaSubscribeParam field for field, and only code() differs: 106005 here versus 106004 there.
 */
package net.evretro.pandapaint.net.param.idea;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.param.IParam;

/**
 * 取消订阅点子参数
 */
public class IdeaUnSubscribeParam implements IParam {
  int ideaId;// 点子ID

  int userId;// 用户ID

  public IdeaUnSubscribeParam(int ideaId) {
    userId = AppState.loginUser.getId();
    this.ideaId = ideaId;
  }

  @Override
  public Class<? extends ResultBase> clazz() {
    return ResultBase.class;
  }

  @Override
  public String url() {
    return StringDecoder.decode("");
  }

  @Override
  public int code() {
    return 106005;
  }

}
