package com.xiaomi.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * System facts of the client report: MIUI and its version, and whether the app is debuggable.
 */
public class ReportSystemInfo {

    /**
     * The MIUI version name, empty on other systems.
     */
    public static String getMiuiVersionName() {
        return SystemUtils.property("ro.miui.ui.version.name");
    }

    /**
     * True on MIUI.
     */
    public static boolean isMiui() {
        return SystemUtils.isMiuiRom();
    }

    /**
     * True when the app is built debuggable.
     */
    public static boolean isDebuggable(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
