package com.xiaomi.push;

import android.content.Context;
import android.os.Build;

import java.util.Map;

/**
 * Device facts sent with registration and client-info updates.
 */
public class DeviceInfoUtils {
    private static String cachedDeviceId;

    public static String getDeviceId(Context context) {
        cachedDeviceId = DeviceInfo.getDeviceId(context);
        return cachedDeviceId;
    }

    public static String getCachedDeviceId(Context context) {
        return cachedDeviceId != null ? cachedDeviceId : getDeviceId(context);
    }

    /**
     * No secondary (virtual) device id on this device.
     */
    public static String getSecondaryId(Context context) {
        return null;
    }

    /**
     * No SIM is read; the register request goes without it.
     */
    public static String getSimSerial(Context context) {
        return "";
    }

    public static int getSimIndex() {
        return -1;
    }

    /**
     * Empty without Google Play services.
     */
    public static String getGaid(Context context) {
        return "";
    }

    public static void fillDeviceInfo(Context context, Map<String, String> extra) {
        extra.put("model", Build.MODEL);
        extra.put("os", Build.VERSION.RELEASE + "-" + Build.VERSION.INCREMENTAL);
        extra.put("android_sdk", String.valueOf(Build.VERSION.SDK_INT));
    }
}
