/*
 * Takes no arguments: its one field, userId, is read from AppState.loginUser at construction, and
 * the class adds a constant code, a url() string decoded by StringDecoder and DevicesBean as the
 * result class.
 */
package net.evretro.pandapaint.net.param.security;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.bean.DevicesBean;
import net.evretro.pandapaint.net.param.IParam;

public class DeviceListParam implements IParam {

    int userId = AppState.loginUser.getId();
    @Override
    public int code() {
        return 100002;
    }

    @Override
    public Class<? extends ResultBase> clazz() {
        return DevicesBean.class;
    }

    @Override
    public String url() {
        return StringDecoder.decode("");
    }
}
