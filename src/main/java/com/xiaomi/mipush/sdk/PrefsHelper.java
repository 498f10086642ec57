package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * The assembled channels' tokens, kept in "mipush_extra" until the service has them.
 */
class PrefsHelper {
    private static String key(AssemblePushChannel channel) {
        return "assemble_token_" + channel.name();
    }

    static void reset(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("mipush_extra", 0).edit();
        for (AssemblePushChannel channel : AssemblePushChannel.values()) {
            editor.remove(key(channel));
        }
        editor.commit();
    }

    /**
     * The channel's token under "token", with its channel name under "brand"; no token gives an
     * empty token.
     */
    static HashMap<String, String> getAssembleParams(Context context, AssemblePushChannel channel) {
        HashMap<String, String> params = new HashMap<>();
        params.put("brand", channel.name());
        params.put("token", context.getSharedPreferences("mipush_extra", 0).getString(key(channel), ""));
        return params;
    }
}
