/*
 * Reports facts about the device build by reading system properties through reflection, and says
 * whether this app may start a service now. Every MIUI check goes through property, so a failed
 * read makes the device look like a non-MIUI system.
 */
package com.xiaomi.push;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.util.List;

/**
 * Facts about the system the SDK runs on.
 */
public class SystemUtils {
    static String property(String name) {
        try {
            // android.os.SystemProperties is not public API, so it is reached by reflection;
            // get(name, "") returns "" for a key that is not set.
            Object value = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class).invoke(null, name, "");
            return value == null ? "" : (String) value;
        } catch (Throwable t) {
            // A failure of any kind, including a missing class or method, counts as an unset
            // property.
            return "";
        }
    }

    public static boolean isMiuiRom() {
        return !TextUtils.isEmpty(property("ro.miui.ui.version.code"));
    }

    /**
     * A MIUI build sold outside China.
     */
    public static boolean isGlobalRom() {
        // Both checks must hold: a MIUI version code is present and mod_device ends in "_global";
        // with no MIUI code the suffix is never looked at.
        return isMiuiRom() && property("ro.product.mod_device").endsWith("_global");
    }

    /**
     * The MIUI version code, 0 elsewhere.
     */
    public static int getSystemVersion(Context context) {
        try {
            // An unset property gives "", which parseInt rejects, so non-MIUI systems get 0. The
            // context argument is not used.
            return Integer.parseInt(property("ro.miui.ui.version.code"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isSupportedSystem(Context context) {
        return isMiuiRom();
    }

    /**
     * True while this app's process is in the foreground, when Android 8 and later let it start a
     * service.
     */
    public static boolean allowsBackgroundStart() {
        Context context = ContextHolder.getContext();
        // Below API 26 the answer is only whether ServiceUtils.prepare kept a context. With no
        // context the result is false at every API level.
        if (context == null || Build.VERSION.SDK_INT < 26) {
            return context != null;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    // Smaller importance values mean more visible, so foreground and
                    // foreground-service processes pass and every less important level fails.
                    return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE;
                }
            }
        }
        // Starting is not allowed when this pid is not in the list or no list is available.
        return false;
    }
}
