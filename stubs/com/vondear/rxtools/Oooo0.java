// Stands in for RxTools' entry class (com.vondear.rxtools, not served; the callers use its shortened name): keeps the
// application context, and tells a click that comes too soon after the last one.
package com.vondear.rxtools;

import android.content.Context;
import android.os.SystemClock;

public class Oooo0 {

    private static Context context;
    private static long lastClickTime;

    public static void OooO0O0(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /** true when the last call was less than intervalMillis ago (a double click to ignore). */
    public static boolean OooO0OO(int intervalMillis) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < intervalMillis) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
