/*
 * Builds an idea search request from keyword, page, status and type id, plus the logged-in user's
 * id; code 106002, result DrawIdeaResult.
 */
package net.evretro.pandapaint.net.param.idea;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.idea.DrawIdeaResult;
import net.evretro.pandapaint.net.param.IParam;

/**
 * 点子搜索参数
 */
public class IdeaSearchParam implements IParam {
  int userId;
  String keyword;// 关键字

  int pageNo;

  int status;// 状态
  int typeId;// 标签 ID

  /**
   * All four values are stored unchanged with no range checks; userId comes from
   * AppState.loginUser, which must be non-null here.
   */
  public IdeaSearchParam(String keyword, int pageNo, int status, int typeId) {

    userId = AppState.loginUser.getId();
    this.keyword = keyword;
    this.pageNo = pageNo;
    this.status = status;
    this.typeId = typeId;
  }

  @Override
  public Class<? extends ResultBase> clazz() {
    return DrawIdeaResult.class;
  }

  @Override
  public String url() {
    return StringDecoder.decode("");
  }

  @Override
  public int code() {
    return 106002;
  }

}
