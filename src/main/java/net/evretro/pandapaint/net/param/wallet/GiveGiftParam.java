/*
 * Gift-sending request, code 102006, naming the gift, the target work, a message and the sender's
 * password, sent with the logged-in user's id; the reply is parsed as GiveGiftResult.
 */
package net.evretro.pandapaint.net.param.wallet;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.GiveGiftResult;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.utils.Md5Util;

/**
 * 赠送礼物
 */
public class GiveGiftParam implements IParam {
    private int userId = AppState.loginUser.getId();
    private int giftId;
    private int workId;
    private String words;
    private String pwd;

    public GiveGiftParam(int giftId, int workId, String words, String password) {
        this.giftId = giftId;
        this.workId = workId;
        this.words = words;
        // Only the digest from Md5Util is kept, so the plain password never sits in a field of
        // this object.
        this.pwd = Md5Util.md5(password);
    }

    @Override
    public Class<? extends ResultBase> clazz() {
        return GiveGiftResult.class;
    }

    @Override
    public String url() {
        return StringDecoder.decode("");
    }

    @Override
    public int code() {
        return 102006;
    }
}
