// Stands in for MobTech's MobSDK (com.mob, not served): holds the application context and the app key that the
// share and SMS stand-ins read. No MobTech server is reached.
package com.mob;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MobSDK {

    private static Context context;
    private static String appkey;
    private static String appSecret;

    public static synchronized void init(Context ctx, String key, String secret) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        appkey = key != null ? key : metaData(context, "Mob-AppKey");
        appSecret = secret != null ? secret : metaData(context, "Mob-AppSecret");
    }

    public static Context getContext() {
        return context;
    }

    public static String getAppkey() {
        return appkey;
    }

    static String getAppSecret() {
        return appSecret;
    }

    private static String metaData(Context ctx, String name) {
        try {
            ApplicationInfo info = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(name);
        } catch (Throwable t) {
            return null;
        }
    }
}
