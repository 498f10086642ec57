/*
 * VIP purchase request, code 102005, sent with the logged-in user's id and naming the VIP option,
 * a separate recipient id and the payment password; replies are parsed as MemberPayResult.
 */
package net.evretro.pandapaint.net.param.wallet;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.MemberPayResult;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.utils.Md5Util;

/**
 * 购买会员
 */
public class PayForVIPParam implements IParam {
    private int userId = AppState.loginUser.getId();
    private int vipId;
    private int toUserId;
    private String pwd;

    public PayForVIPParam(int vipId, int toUserId, String password) {
        this.vipId = vipId;
        this.toUserId = toUserId;
        // The password is hashed with Md5Util at construction and only the digest is stored, as in
        // GiveGiftParam.
        this.pwd = Md5Util.md5(password);
    }

    @Override
    public Class<? extends ResultBase> clazz() {
        return MemberPayResult.class;
    }

    @Override
    public String url() {
        return StringDecoder.decode("");
    }

    @Override
    public int code() {
        return 102005;
    }

}
