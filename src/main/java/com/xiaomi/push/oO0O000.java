package com.xiaomi.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

/**
 * System facts of the client report: MIUI and its version, and whether the app is debuggable.
 */
public class oO0O000 {

    private static String property(String name) {
        try {
            Object value = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class).invoke(null, name, "");
            return value == null ? "" : (String) value;
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * The MIUI version name, empty on other systems.
     */
    public static String OooO0Oo() {
        return property("ro.miui.ui.version.name");
    }

    /**
     * True on MIUI.
     */
    public static boolean OooO0oO() {
        return !TextUtils.isEmpty(property("ro.miui.ui.version.code"));
    }

    /**
     * True when the app is built debuggable.
     */
    public static boolean OooO0oo(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
