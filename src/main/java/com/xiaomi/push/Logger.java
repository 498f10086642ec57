package com.xiaomi.push;

/**
 * Marks in the log where the account cache was cleared, with the reason code.
 */
public class Logger {
    public static void reset(int code) {
        app.log.api.Logger.logInfo("reset push connection state for " + code);
    }
}
