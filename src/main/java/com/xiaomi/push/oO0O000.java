package com.xiaomi.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * System facts of the client report: MIUI and its version, and whether the app is debuggable.
 */
public class oO0O000 {

    /**
     * The MIUI version name, empty on other systems.
     */
    public static String OooO0Oo() {
        return SystemUtils.property("ro.miui.ui.version.name");
    }

    /**
     * True on MIUI.
     */
    public static boolean OooO0oO() {
        return SystemUtils.isMiuiRom();
    }

    /**
     * True when the app is built debuggable.
     */
    public static boolean OooO0oo(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
