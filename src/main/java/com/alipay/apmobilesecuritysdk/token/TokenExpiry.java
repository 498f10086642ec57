package com.alipay.apmobilesecuritysdk.token;

import android.content.Context;

import com.alipay.apmobilesecuritysdk.storage.ConfigStore;

/**
 * Reads the token's lifetime and each identifier's save time from the SDK's encrypted settings.
 */
final class TokenExpiry {

    /**
     * The configured lifetime in milliseconds, -1 when none is set.
     */
    static long getExpiryMillis(Context context) {
        String value = ConfigStore.getStoredValue(context, "vkeyid_settings", "token_expiry");
        return value == null ? -1L : Long.parseLong(value);
    }

    /**
     * When the token of identifier was saved, 0 when never.
     */
    static long getStoredTimestamp(Context context, String identifier) {
        String value = ConfigStore.getStoredValue(context, "vkeyid_settings", "token_time" + identifier);
        return value == null ? 0L : Long.parseLong(value);
    }
}
