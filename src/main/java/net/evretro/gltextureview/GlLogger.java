package net.evretro.gltextureview;

import android.util.Log;

/**
 * Log output of the GL texture view and of the shader loader.
 */
public class GlLogger {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
