/*
 * Reads shader sources from app assets, decrypts them with ConcealHelper, then compiles and links
 * them into a GL program, logging failures through GlLogger. Failure is shown by the return value,
 * not by exceptions: readAsset returns null, while compileShader and linkProgram return 0.
 * createProgram chains these steps together.
 */
package net.evretro.pandapaint.paint.shader;

import android.content.res.Resources;
import android.opengl.GLES20;

import java.io.InputStream;

import net.evretro.gltextureview.GlLogger;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.conceal.ConcealHelper;

public class ShaderUtils {
    private static final String LOG_TAG = StringDecoder.decode("");

    public static void log(String message) {
        GlLogger.debug(LOG_TAG, message);
    }

    public static int createProgram(Resources resources, String vertexPath, String fragmentPath) {
        // Either read can yield null, which is passed on to linkProgram unchecked.
        String vertexSource = readAsset(vertexPath, resources);
        String fragmentSource = readAsset(fragmentPath, resources);

        return linkProgram(vertexSource, fragmentSource);
    }

    /**
     * Returns the linked program id. It returns 0 if either shader fails to compile, if
     * glCreateProgram fails, or if linking fails.
     */
    public static int linkProgram(String vertexSource, String fragmentSource) {
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);

        if (vertexShader == 0) {
            return 0;
        }

        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);

        if (fragmentShader == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();

        // A 0 from glCreateProgram skips attaching and linking, and that 0 is returned as the
        // failure value.
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            log(StringDecoder.decode(""));
            GLES20.glAttachShader(program, fragmentShader);
            log(StringDecoder.decode(""));
            GLES20.glLinkProgram(program);

            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            // On link failure the info log is written, then the program is deleted so the id is
            // not returned half-built.
            if (linkStatus[0] != GLES20.GL_TRUE) {
                GlLogger.error(LOG_TAG, StringDecoder.decode("") + GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                return 0;
            }
        }

        return program;
    }

    // Reads an encrypted shader asset and returns its decrypted source, or null on failure.
    public static String readAsset(String path, Resources resources) {
        String source;
        try (InputStream stream = resources.getAssets().open(path)) {
            // The buffer is sized from available() and filled by a single read call.
            byte[] bytes = new byte[stream.available()];
            stream.read(bytes);
            // The bytes are turned into a String with the platform default charset.
            source = new String(ConcealHelper.decrypt(bytes));
        } catch (Exception e) {
            return null;
        }
        // replaceAll takes its first argument as a regular expression, so every match of the
        // decoded pattern becomes a newline.
        return source.replaceAll(StringDecoder.decode(""), "\n");
    }

    /**
     * i is the shader type, such as GL_VERTEX_SHADER. The method returns the shader id, or 0 if
     * creation or compilation fails.
     */
    public static int compileShader(int i, String source) {
        int shader = GLES20.glCreateShader(i);
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compileStatus = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
            // GL_COMPILE_STATUS reads 0 on failure. The type and the info log are both logged,
            // then the shader is deleted before 0 is returned.
            if (compileStatus[0] == 0) {
                GlLogger.error(LOG_TAG, StringDecoder.decode("") + i);
                GlLogger.error(LOG_TAG, StringDecoder.decode("") + GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                return 0;
            }
        }
        return shader;
    }

}
