package com.alipay.sdk.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * The two device ids the SDK keys its device token by: the Android id, and the SIM operator.
 * Either is "" when the system gives none.
 */
public final class DeviceIdReader {
    private final Context context;

    private DeviceIdReader(Context context) {
        this.context = context;
    }

    public static DeviceIdReader of(Context context) {
        return new DeviceIdReader(context);
    }

    public String getAndroidId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? "" : id;
    }

    public String getSimOperator() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        return TextUtils.isEmpty(operator) ? "" : operator;
    }
}
