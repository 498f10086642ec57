package app.sdk.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Keeps the device token and tid in preferences, keyed by the two device ids they were made for.
 */
final class DeviceIdProvider {
    private final SharedPreferences prefs;

    DeviceIdProvider(Context context) {
        this.prefs = context.getSharedPreferences("sdk_device_info", Context.MODE_PRIVATE);
    }

    private static String key(String name, String primary, String secondary) {
        return name + "_" + primary + "_" + secondary;
    }

    /**
     * The stored token, or a new random one when none is stored for these ids.
     */
    String getToken(String primary, String secondary) {
        String token = prefs.getString(key("token", primary, secondary), null);
        return token != null ? token : UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The stored tid, empty when none is stored for these ids.
     */
    String getTid(String primary, String secondary) {
        return prefs.getString(key("tid", primary, secondary), "");
    }

    void save(String primary, String secondary, String token, String tid) {
        prefs.edit().putString(key("token", primary, secondary), token)
                .putString(key("tid", primary, secondary), tid).apply();
    }
}
