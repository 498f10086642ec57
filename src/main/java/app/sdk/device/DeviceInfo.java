/*
 * Keeps one lazily built DeviceInfo per process, holding a device token and a fallback tid.
 * DeviceIdProvider derives both from two identifiers read through the held Context, and then the
 * provider saves them.
 */
package app.sdk.device;

import app.sdk.context.ContextHolder;

import android.content.Context;
import android.text.TextUtils;

public final class DeviceInfo {

    private static DeviceInfo instance;

    public String deviceToken;
    public String fallbackTid;

    private DeviceInfo() {}

    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            DeviceInfo info = new DeviceInfo();
            // The instance is published before its fields are set, but getInstance is
            // synchronized, so other callers wait until it is fully built.
            instance = info;
            ContextHolder holder = ContextHolder.getInstance();
            Context context = holder.context;
            DeviceIdProvider provider = new DeviceIdProvider(context);
            String primary = com.alipay.sdk.util.DeviceIdReader.of(context).getAndroidId();
            String secondary = com.alipay.sdk.util.DeviceIdReader.of(context).getSimOperator();
            instance.deviceToken = provider.getToken(primary, secondary);
            instance.fallbackTid = provider.getTid(primary, secondary);
            if (TextUtils.isEmpty(instance.fallbackTid)) {
                // No stored value: use the last 10 hex digits of the current time
                DeviceInfo deviceInfo = instance;
                String hex = Long.toHexString(System.currentTimeMillis());
                // For example, 1700000000000 ms is 18bcfe56800 in hex, which has 11 digits and is
                // trimmed to 8bcfe56800.
                deviceInfo.fallbackTid = hex.length() > 10
                        ? hex.substring(hex.length() - 10) : hex;
            }
            // Runs on every first build, so a tid made from the time here is also handed to the
            // provider.
            provider.save(primary, secondary, instance.deviceToken, instance.fallbackTid);
        }
        return instance;
    }
}
