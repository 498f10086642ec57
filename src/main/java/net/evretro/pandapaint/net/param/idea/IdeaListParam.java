/*
 * Builds a paged, ordered, keyword-filtered idea-list request stamped with the logged-in user's
 * id; code 106006, with the DrawIdeaResult type it shares with the search and wait-audit params.
 */
package net.evretro.pandapaint.net.param.idea;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.idea.DrawIdeaResult;
import net.evretro.pandapaint.net.param.IParam;

/**
 * 点子列表参数
 */
public class IdeaListParam implements IParam {
  int userId;// 用户ID

  String keyword;// 关键字
  int orderType;// 排序方式

  int pageNo;

  /**
   * The argument order (orderType, pageNo, keyword) differs from IdeaSearchParam's (keyword,
   * pageNo, ...), so positional calls need care; keyword is stored unchanged, null included.
   */
  public IdeaListParam(int orderType, int pageNo, String keyword) {
    userId = AppState.loginUser.getId();
    this.orderType = orderType;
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
    return 106006;
  }

}
