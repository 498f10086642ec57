// Stands in for the QQ open SDK's Global (com.tencent.open.utils, not served): the context the SDK was given, for
// its files folder and package name.
package com.tencent.open.utils;

import android.content.Context;

import java.io.File;

public final class Global {

    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public static File getFilesDir() {
        return context == null ? null : context.getFilesDir();
    }

    public static String getPackageName() {
        return context == null ? "" : context.getPackageName();
    }
}
