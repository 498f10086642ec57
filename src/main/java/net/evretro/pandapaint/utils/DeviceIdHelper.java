/*
 * Gives a device ID that stays fixed once saved: a stored value wins, otherwise the system
 * ANDROID_ID, otherwise a random UUID, which is stored for later calls.
 */
package net.evretro.pandapaint.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备ID：ANDROID_ID，取不到时生成一个并保存，以后一直使用
 */
public class DeviceIdHelper {

    private static final String KEY_DEVICE_ID = "device_id";

    public interface DeviceIdCallback {
        void onResult(String deviceId);
    }

    public static void loadDeviceId(Context context, DeviceIdCallback callback) {
        String deviceId = PrefsHelper.getString4(KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(deviceId)) {
                // Dashes are removed, so a generated ID is 32 hex characters.
                deviceId = UUID.randomUUID().toString().replace("-", "");
            }
            PrefsHelper.setString(KEY_DEVICE_ID, deviceId);
        }
        // The callback runs at once on the calling thread; a null callback still lets the ID be
        // created and saved.
        if (callback != null) {
            callback.onResult(deviceId);
        }
    }
}
