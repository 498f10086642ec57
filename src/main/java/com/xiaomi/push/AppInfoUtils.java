package com.xiaomi.push;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Version name and code of an installed package.
 */
public class AppInfoUtils {
    private static PackageInfo info(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * "1.0" when the package is unknown or has no version name.
     */
    public static String getAppVersionName(Context context, String packageName) {
        PackageInfo info = info(context, packageName);
        return info == null || info.versionName == null ? "1.0" : info.versionName;
    }

    public static int getAppVersionCode(Context context, String packageName) {
        PackageInfo info = info(context, packageName);
        return info == null ? 0 : info.versionCode;
    }
}
