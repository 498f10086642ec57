// Stands in for RxTools' RxDeviceTool (com.vondear.rxtools, not served; members whose library name isn't known here
// have plain names for what they do): the device model, the system version and this app's version code and name.
package com.vondear.rxtools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class RxDeviceTool {

    /** The device's maker and model. */
    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** The Android version the device runs. */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** This app's version code, -1 when unknown. */
    public static int getAppVersionNo(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? -1 : info.versionCode;
    }

    /** This app's version name, null when unknown. */
    public static String getAppVersionName(Context context) {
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
