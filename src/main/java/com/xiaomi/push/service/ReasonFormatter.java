/*
 * Maps six known connection reason codes to short labels for log lines.
 */
package com.xiaomi.push.service;

/**
 * Names a connection status reason code for logs.
 */
public class ReasonFormatter {
    public static String describe(int reason) {
        switch (reason) {
            case 0:
                return "none";
            case 10:
                return "error";
            case 12:
                return "no client";
            case 13:
                return "closed by server";
            case 15:
                return "service destroyed";
            case 18:
                return "ping timeout";
            // Any other code, such as 7, comes back as its decimal text "7", so the result is
            // never null.
            default:
                return String.valueOf(reason);
        }
    }
}
