/*
 * Request with code 113002 whose only data is the logged-in user's id, read when the object is
 * created; its reply is parsed as VipExchangeResult.
 */
package net.evretro.pandapaint.net.param.vip;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.param.IParam;

public class ExchangeVipParam implements IParam {

    int userId = AppState.loginUser.getId();

    @Override
    public Class<? extends ResultBase> clazz() {
        return VipExchangeResult.class;
    }

    @Override
    public String url() {
        return StringDecoder.decode("");
    }

    @Override
    public int code() {
        return 113002;
    }
}
