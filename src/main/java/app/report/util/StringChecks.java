package app.report.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class StringChecks {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * The text as Base64 of its UTF-8 bytes, for a request field.
     */
    public static String encode(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
