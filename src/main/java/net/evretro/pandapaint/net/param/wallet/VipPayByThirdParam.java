/*
 * VIP purchase request, code 102007, sending the logged-in user's id, the VIP option, a recipient
 * id and a type; replies are parsed as BuyVipResultBean.
 */
package net.evretro.pandapaint.net.param.wallet;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.bean.BuyVipResultBean;
import net.evretro.pandapaint.net.param.IParam;

/**
 * Vip三方支付
 */
public class VipPayByThirdParam implements IParam {

    private int userId = AppState.loginUser.getId();
    private int vipId;
    private int toUserId;
    private int type;

    public VipPayByThirdParam(int vipId, int toUserId, int type) {
        this.vipId = vipId;
        this.toUserId = toUserId;
        // No password is carried here, unlike PayForVIPParam, and type is stored as passed with no
        // check of its range.
        this.type = type;
    }

    @Override
    public Class<? extends ResultBase> clazz() {
        return BuyVipResultBean.class;
    }

    @Override
    public String url() {
        return StringDecoder.decode("");
    }

    @Override
    public int code() {
        return 102007;
    }

}
