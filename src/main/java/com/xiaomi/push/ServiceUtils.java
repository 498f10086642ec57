package com.xiaomi.push;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtils {
    /**
     * Keeps the context for the parts that have none handed to them.
     */
    public static void prepare(Context context) {
        ContextHolder.setContext(context);
    }

    /**
     * True when this app's push service is not running.
     */
    public static boolean needsRestart(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am == null ? null : am.getRunningServices(100);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (info.service != null && "com.xiaomi.push.service.XMPushService".equals(info.service.getClassName())
                        && context.getPackageName().equals(info.service.getPackageName())) {
                    return false;
                }
            }
        }
        return true;
    }
}
