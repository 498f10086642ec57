package com.xiaomi.push;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * The device id the registration is bound to: a hash of the Android id, or, when there is none,
 * a random id kept in the app's preferences.
 */
public class DeviceInfo {
    public static String getDeviceId(Context context) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable ignored) {
        }
        if (TextUtils.isEmpty(androidId)) {
            return getFallbackDeviceId(context);
        }
        return "a-" + StringUtils.hash(androidId);
    }

    public static String getFallbackDeviceId(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("mipush_extra", 0);
        String id = prefs.getString("fallback_device_id", null);
        if (id == null) {
            id = "r-" + StringUtils.randomString(16);
            prefs.edit().putString("fallback_device_id", id).commit();
        }
        return id;
    }

    /**
     * True for a stored id not in the form this class makes.
     */
    public static boolean shouldRefreshDeviceId(String deviceId) {
        return !deviceId.startsWith("a-") && !deviceId.startsWith("r-");
    }
}
