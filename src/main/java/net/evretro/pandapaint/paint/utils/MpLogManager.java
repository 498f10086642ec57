/*
 * Logs messages verbosely under a shared tag and optionally rethrows them as a checked
 * MPException; logAndThrow always throws.
 */
package net.evretro.pandapaint.paint.utils;

import android.util.Log;

import net.evretro.pandapaint.StringDecoder;

public class MpLogManager {

    public static final String logTag = StringDecoder.decode("");

    public static class MPException extends Exception {
        public MPException(String message) {
            super(message);
        }
    }

    public static void logAndThrow(String message) throws MPException {
        logOrThrow(true, message);
    }

    /**
     * Logging happens first, so the message is recorded even when the throw is caught.
     */
    public static void logOrThrow(boolean isThrow, String message) throws MPException {
        Log.v(logTag, message);
        if (isThrow) {
            throw new MPException(message);
        }
    }
}
