/*
 * Logs a throwable with its stack trace at error level under the apmobilesecuritysdk tag.
 */
package com.alipay.apmobilesecuritysdk.log;

import android.util.Log;

public final class ErrorLogger {

    public static void logError(Throwable t) {
        Log.e("apmobilesecuritysdk", "error", t);
    }
}
