package com.alipay.sdk.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * The two device ids the SDK keys its device token by: the Android id, and the SIM operator.
 * Either is "" when the system gives none.
 */
public final class OooO0O0_2 {
    private final Context context;

    private OooO0O0_2(Context context) {
        this.context = context;
    }

    public static OooO0O0_2 OooO00o(Context context) {
        return new OooO0O0_2(context);
    }

    public String OooO0O0() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? "" : id;
    }

    public String OooO0Oo() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        return TextUtils.isEmpty(operator) ? "" : operator;
    }
}
