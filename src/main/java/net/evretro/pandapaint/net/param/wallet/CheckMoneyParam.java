/*
 * Wallet balance query, code 102001, whose only content is the logged-in user's id read at
 * construction; the reply is parsed as CheckMoneyBean.
 */
package net.evretro.pandapaint.net.param.wallet;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.bean.CheckMoneyBean;
import net.evretro.pandapaint.net.param.IParam;

/**
 * 钱包余额
 */
public class CheckMoneyParam implements IParam {

    int userId = AppState.loginUser.getId();

    @Override
    public Class<? extends ResultBase> clazz() {
        return CheckMoneyBean.class;
    }

    @Override
    public String url() {
        return StringDecoder.decode("");
    }

    @Override
    public int code() {
        return 102001;
    }
}
