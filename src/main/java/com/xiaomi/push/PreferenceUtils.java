/*
 * Reads and writes boolean flags in the private "mipush_extra" preferences file (mode 0). Writes
 * use commit, so the value is on disk before putBoolean returns.
 */
package com.xiaomi.push;

import android.content.Context;

/**
 * Flags in the "mipush_extra" preferences.
 */
public class PreferenceUtils {
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return context.getSharedPreferences("mipush_extra", 0).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences("mipush_extra", 0).edit().putBoolean(key, value).commit();
    }
}
