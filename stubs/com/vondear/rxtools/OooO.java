// Stands in for RxTools' device helper (com.vondear.rxtools, not served; the callers use its shortened name): the
// device model, the system version and this app's version code and name.
package com.vondear.rxtools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class OooO {

    /** The device's maker and model. */
    public static String OooO0o0() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** The Android version the device runs. */
    public static String OooO0Oo() {
        return Build.VERSION.RELEASE;
    }

    /** This app's version code, -1 when unknown. */
    public static int OooO0OO(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? -1 : info.versionCode;
    }

    /** This app's version name, null when unknown. */
    public static String OooO0O0(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? null : info.versionName;
    }

    static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
