/*
 * Measures elapsed wall-clock time through one static start time shared by all callers. logLap
 * logs a tag and resets the start, and logElapsed logs the milliseconds since then.
 */
package net.evretro.pandapaint.utils;

import android.util.Log;

import net.evretro.pandapaint.StringDecoder;

public class TimingLogger {
    /**
     * Zero until the first logLap, so an earlier logElapsed reports milliseconds since the epoch.
     */
    private static long startTime;

    public static void logLap(String tag) {
        Log.i(StringDecoder.decode(""), StringDecoder.decode("") + tag);
        startTime = System.currentTimeMillis();
    }

    public static void logElapsed() {
        long lap = System.currentTimeMillis() - startTime;
        Log.i(StringDecoder.decode(""), "" + lap);
    }
}
