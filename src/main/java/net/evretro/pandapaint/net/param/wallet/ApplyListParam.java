/*
 * Pages through the logged-in user's cash application records under code 102003, with replies
 * parsed as WithdrawHistoryBean.
 */
package net.evretro.pandapaint.net.param.wallet;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.bean.WithdrawHistoryBean;
import net.evretro.pandapaint.net.param.IParam;

/**
 * 现金申请记录
 */
public class ApplyListParam implements IParam {
    int userId = AppState.loginUser.getId();
    /**
     * Stored as given with no range check; this request sends no page size of its own.
     */
    int pageNo;

    public ApplyListParam(int pageNo) {
        this.pageNo = pageNo;
    }

    @Override
    public Class<? extends ResultBase> clazz() {
        return WithdrawHistoryBean.class;
    }

    @Override
    public String url() {
        return StringDecoder.decode("");
    }

    @Override
    public int code() {
        return 102003;
    }
}
