/*
 * Checks a nickname and, at the first failed rule, sets an error on the layout and returns false.
 */
package net.evretro.pandapaint.utils;

import android.text.TextUtils;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.CompatibalTextInputLayut;

public class NicknameValidator {
    public static boolean validateNickname(int mode, String nickname, CompatibalTextInputLayut layout) {
        // Rules run in order: blank after trimming, then a whole-string match against the decoded
        // pattern, then a getTextWidth above 20. mode 1 picks a different decoded blank message.
        if (TextUtils.isEmpty(nickname.trim())) {
            layout.setError(StringDecoder.decode(mode == 1 ? ""
                    : ""));
            return false;
        }
        if (!nickname.matches(StringDecoder.decode(""))) {
            layout.setError(ResourceHelper.getString(R.string.nick_characters));
            return false;
        } else if (AndroidUtils.getTextWidth(nickname) > 20) {
            layout.setError(StringDecoder.decode(""));
            return false;
        }
        return true;
    }
}
