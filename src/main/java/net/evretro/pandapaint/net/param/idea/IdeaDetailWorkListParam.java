/*
 * Builds a paged, ordered request for the works under one idea, with code 106009 and result type
 * DrawIdeaDetailWorkListResult. Unlike the other idea params in this group, it can be built
 * without a logged-in user.
 */
package net.evretro.pandapaint.net.param.idea;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.idea.DrawIdeaDetailWorkListResult;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.net.param.IParam;

/**
 * 点子详情作品列表参数
 */
public class IdeaDetailWorkListParam implements IParam {
  int ideaId;// 点子ID
  int orderType;// 排序方式
  int pageNo;
  int userId;// 用户ID，未登录时为 -1
  public IdeaDetailWorkListParam(int ideaId, int orderType, int pageNo) {
    userId = -1;
    // Reads loginUser once into a local, so the null check and getId() use the same reference;
    // without the check, a logged-out call would throw NullPointerException.
    BaseUser user = AppState.loginUser;
    if (user!=null) {
      userId = user.getId();
    }
    this.ideaId = ideaId;
    this.orderType = orderType;
    this.pageNo = pageNo;
  }

  @Override
  public Class<? extends ResultBase> clazz() {
    return DrawIdeaDetailWorkListResult.class;
  }

  @Override
  public String url() {
    return StringDecoder.decode("");
  }

  @Override
  public int code() {
    return 106009;
  }

}
