/*
 * Formats bytes as uppercase hex text and exposes the shared enabled flag from ServerConfig.
 */
package com.xiaomi.push;

import android.content.Context;

public class HexUtils {
    static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String toHex(byte[] bytes, int offset, int length) {
        StringBuilder stringBuilder = new StringBuilder(length * 2);
        int index = 0;
        while (index < length) {
            // Masking makes the byte unsigned, e.g. -1 becomes 255, whose high and low nibbles
            // both map to 'F'.
            int value = bytes[offset + index] & 255;
            stringBuilder.append(HEX_DIGITS[value >> 4]);
            stringBuilder.append(HEX_DIGITS[value & 15]);
            index++;
        }
        return stringBuilder.toString();
    }

    public static boolean isEnabled(Context context) {
        return ServerConfig.enabled;
    }
}
