// Stands in for RxTools' RxCrashTool (com.vondear.rxtools, not served; members whose library name isn't known here have
// plain names for what they do): installs an uncaught-exception handler that writes the crash's stack trace into
// <folder>/crash/ and then hands on to the handler that was there before.
package com.vondear.rxtools;

import android.content.Context;

import java.io.File;

public class RxCrashTool {

    public static void install(Context context, String folder) {
        final File dir = new File(folder, "crash");
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            write(dir, e);
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }

    static void write(File dir, Throwable e) {
        RxLogTool.writeTo(RxLogTool.logFile(dir), e);
    }
}
