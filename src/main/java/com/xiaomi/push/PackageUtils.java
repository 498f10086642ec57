/*
 * Looks up an installed package's version name by passing the call straight to AppInfoUtils.
 */
package com.xiaomi.push;

import android.content.Context;

public class PackageUtils {
    public static String getVersionName(Context context, String packageName) {
        return AppInfoUtils.getAppVersionName(context, packageName);
    }
}
