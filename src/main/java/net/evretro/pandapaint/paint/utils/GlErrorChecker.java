/*
 * Drains the GL error queue until GL_NO_ERROR, logging each code in hex; it needs a thread with a
 * current GL context.
 */
package net.evretro.pandapaint.paint.utils;

import android.opengl.GLES20;

import net.evretro.gltextureview.GlLogger;

/**
 * Reads and logs every pending GL error.
 */
public class GlErrorChecker {

    private static final String TAG = "GlErrorChecker";

    public static void checkGlError() {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            GlLogger.error(TAG, "glError 0x" + Integer.toHexString(error));
        }
    }
}
