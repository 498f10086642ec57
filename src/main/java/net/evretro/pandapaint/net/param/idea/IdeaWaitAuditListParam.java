/*
 * Builds a paged request for ideas filtered by status and keyword, stamped with the logged-in
 * user's id; code 106008, result type DrawIdeaResult.
 */
package net.evretro.pandapaint.net.param.idea;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.idea.DrawIdeaResult;
import net.evretro.pandapaint.net.param.IParam;

/**
 * 待审核点子列表参数，userId 取自登录信息
 */
public class IdeaWaitAuditListParam implements IParam {
  int userId;// 用户ID
  String keyword;// 关键字

  int pageNo;

  int status;

  /**
   * The parameter order (status, pageNo, keyword) differs both from the field order and from
   * IdeaSearchParam's (keyword, pageNo, status, typeId); the values are stored unchanged.
   */
  public IdeaWaitAuditListParam(int status, int pageNo, String keyword) {
    userId = AppState.loginUser.getId();
    this.status = status;
    this.pageNo = pageNo;
    this.keyword = keyword;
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
    return 106008;
  }

}
