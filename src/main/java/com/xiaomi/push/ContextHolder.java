package com.xiaomi.push;

import android.content.Context;

/**
 * The application context, set when the SDK first sees one.
 */
public class ContextHolder {
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx == null ? null : (ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx);
    }

    public static Context getContext() {
        return context;
    }
}
