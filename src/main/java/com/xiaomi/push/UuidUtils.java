package com.xiaomi.push;

import android.content.Context;

import java.util.UUID;

public class UuidUtils {
    /**
     * A UUID made once and kept in the preferences; regenerate replaces it.
     */
    public static String createUuid(Context context, boolean regenerate) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("mipush_extra", 0);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null || regenerate) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }
}
