// Stands in for RxTools' app helper (com.vondear.rxtools, not served; the callers use its shortened name): this app's
// version code and name.
package com.vondear.rxtools;

import android.content.Context;
import android.content.pm.PackageInfo;

public class OooO0O0_2 {

    public static int OooO00o(Context context) {
        PackageInfo info = OooO.packageInfo(context);
        return info == null ? -1 : info.versionCode;
    }

    public static String OooO0OO(Context context) {
        PackageInfo info = OooO.packageInfo(context);
        return info == null ? null : info.versionName;
    }
}
