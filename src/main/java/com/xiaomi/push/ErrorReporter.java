/*
 * Gathers host failures in a static buffer until getBytes drains it, and logs error counts. report
 * and getBytes share one lock, so appends and the drain do not interleave.
 */
package com.xiaomi.push;

import app.log.api.Logger;

/**
 * Collects connection failures; they ride along with the next ping.
 */
public class ErrorReporter {
    private static final StringBuilder pending = new StringBuilder();

    public static synchronized void report(String host, Exception e) {
        // For example, report("h1", new IOException()) appends "h1:IOException;", and a null
        // exception appends "h1:;".
        pending.append(host).append(':').append(e == null ? "" : e.getClass().getSimpleName()).append(';');
    }

    public static void reportError(int type, int code, int count, String message, int wifi) {
        // The log line has the form type/code and count, plus " (wifi)" only when wifi is 1.
        Logger.logInfo("push error " + type + "/" + code + " x" + count + (wifi == 1 ? " (wifi)" : ""));
    }

    public static void reportHostStat(String host, int cost, Exception e) {
        // Only requests that ended with an exception are recorded.
        if (e != null) {
            report(host, e);
        }
    }

    /**
     * The collected failures, once; null when there are none.
     */
    public static synchronized byte[] getBytes() {
        if (pending.length() == 0) {
            return null;
        }
        // Encodes with the platform default charset.
        byte[] bytes = pending.toString().getBytes();
        // Clearing the buffer means each collected failure is handed out once only.
        pending.setLength(0);
        return bytes;
    }
}
