package net.evretro.pandapaint.paint.utils;

import android.app.ActivityManager;
import android.content.Context;

import net.evretro.pandapaint.DrawApplication;

/**
 * How much memory the canvas may still take.
 */
public class MemoryUsageUtils {

    /**
     * Bytes still free: the smaller of what this process's heap can grow by and what the system
     * reports as available.
     */
    public static long getAvailableMemory() {
        Runtime runtime = Runtime.getRuntime();
        long heapFree = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
        Context context = DrawApplication.getInstance();
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(info);
                if (info.availMem > 0) {
                    return Math.min(heapFree, info.availMem);
                }
            }
        }
        return heapFree;
    }
}
