/*
 * Request for idea types with no fields at all, not even a user id, so building it needs no
 * logged-in user; code 106001, and result type IdeaTypeBean, which the clazz() bound requires to
 * extend ResultBase.
 */
package net.evretro.pandapaint.net.param.idea;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.bean.IdeaTypeBean;
import net.evretro.pandapaint.net.param.IParam;

/**
 * 点子类型参数
 */
public class IdeaTypeParam implements IParam {


  @Override
  public Class<? extends ResultBase> clazz() {
    return IdeaTypeBean.class;
  }

  @Override
  public String url() {
    return StringDecoder.decode("");
  }

  @Override
  public int code() {
    return 106001;
  }

}
