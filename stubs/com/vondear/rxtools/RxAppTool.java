// Stands in for RxTools' RxAppTool (com.vondear.rxtools, not served): this app's version code and name.
package com.vondear.rxtools;

import android.content.Context;
import android.content.pm.PackageInfo;

public class RxAppTool {

    public static int getAppVersionCode(Context context) {
        PackageInfo info = RxDeviceTool.packageInfo(context);
        return info == null ? -1 : info.versionCode;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = RxDeviceTool.packageInfo(context);
        return info == null ? null : info.versionName;
    }
}
