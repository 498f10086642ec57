/*
 * Paged request, code 102002, carrying the logged-in user's id and a page number; replies are
 * parsed as WalletGiftBean.
 */
package net.evretro.pandapaint.net.param.wallet;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.bean.WalletGiftBean;
import net.evretro.pandapaint.net.param.IParam;

public class LoveMeParam implements IParam {

    int userId = AppState.loginUser.getId();
    int pageNo;

    public LoveMeParam(int pageNo) {
        // The userId field initializer runs right after this super() call and before pageNo is
        // assigned.
        super();
        this.pageNo = pageNo;
    }

    @Override
    public Class<? extends ResultBase> clazz() {
        return WalletGiftBean.class;
    }

    @Override
    public String url() {
        return StringDecoder.decode("");
    }

    @Override
    public int code() {
        return 102002;
    }
}
