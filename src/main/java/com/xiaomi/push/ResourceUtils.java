package com.xiaomi.push;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * The app icon that a push notification shows.
 */
public class ResourceUtils {
    private static int iconId(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0).icon;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The package's icon as an android.resource URI; null when it has none.
     */
    public static String getIconPath(Context context, String packageName) {
        int id = iconId(context, packageName);
        return id == 0 ? null : "android.resource://" + packageName + "/" + id;
    }

    /**
     * The icon's resource id, which this app's views can show only for its own package; 0
     * otherwise.
     */
    public static int getDrawableId(Context context, String packageName) {
        return TextUtils.equals(context.getPackageName(), packageName) ? iconId(context, packageName) : 0;
    }
}
