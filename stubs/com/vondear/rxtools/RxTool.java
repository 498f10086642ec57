// Stands in for RxTools' RxTool (com.vondear.rxtools, not served): keeps the application context, and tells a click
// that comes too soon after the last one.
package com.vondear.rxtools;

import android.content.Context;
import android.os.SystemClock;

public class RxTool {

    private static Context context;
    private static long lastClickTime;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /** true when the last call was less than intervalMillis ago (a double click to ignore). */
    public static boolean isFastClick(int intervalMillis) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < intervalMillis) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
