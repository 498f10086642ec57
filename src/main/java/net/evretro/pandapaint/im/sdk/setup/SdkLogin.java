/*
 * Passes a login through to the IM SDK, but returns silently when the identifier or signature is
 * null, and in that case the callback is never invoked.
 */
package net.evretro.pandapaint.im.sdk.setup;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;

import net.evretro.pandapaint.StringDecoder;

public class SdkLogin {
    static {
        StringDecoder.decode("");
    }

    public static void login(String identifier, String userSig, TIMCallBack callback) {
        if (identifier == null || userSig == null) {
            return;
        }
        TIMManager.getInstance().login(identifier, userSig, callback);
    }
}
