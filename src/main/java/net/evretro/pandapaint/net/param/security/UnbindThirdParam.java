/*
 * Carries only the login user's id, read at construction, and names SecurityBean as the result
 * class like SecurityInfoParam, but returns its own code 100006.
 */
package net.evretro.pandapaint.net.param.security;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.bean.SecurityBean;
import net.evretro.pandapaint.net.param.IParam;

public class UnbindThirdParam implements IParam {

    int userId = AppState.loginUser.getId();
    @Override
    public int code() {
        return 100006;
    }

    @Override
    public Class<? extends ResultBase> clazz() {
        return SecurityBean.class;
    }

    @Override
    public String url() {
        return StringDecoder.decode("");
    }
}
