/*
 * Captures the logged-in user's id at construction and pairs it with the fixed code 106011 and the
 * plain ResultBase result type; no other request data is carried.
 */
package net.evretro.pandapaint.net.param.idea;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.param.IParam;

/**
 * 检查是否允许提交点子参数
 */
public class CheckAllowCommitParam implements IParam {
  int userId;

  public CheckAllowCommitParam() {
    // Reads AppState.loginUser right away, so a user must be logged in before this object is
    // built.
    userId = AppState.loginUser.getId();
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
    return 106011;
  }

}
