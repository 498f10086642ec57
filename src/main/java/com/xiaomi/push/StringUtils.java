/*
 * Small static string helpers for the SDK: random ids, hex digests, truncation for logs and
 * joining. The only shared state is one random source used by randomString.
 */
package com.xiaomi.push;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.Iterator;

public class StringUtils {
    /**
     * 62 symbols: the ten digits, then the lower-case and upper-case Latin letters.
     */
    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn on its own and uniformly from CHARS, so a length of 0 gives
            // "".
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * Hex SHA-1 of the text; "" for null.
     */
    public static String hash(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask turns each signed byte into 0 to 255 before formatting, so 0xAB prints
                // as "ab"; SHA-1's 20 bytes give 40 hex digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure here also gives "", so callers can't tell it apart from a null input.
            return "";
        }
    }

    /**
     * The first keep characters followed by "***", for logs.
     */
    public static String truncate(String text, int keep) {
        // Text no longer than keep comes back as it is, with no "***"; "abcdef" with keep 3 gives
        // "abc***".
        if (text == null || text.length() <= keep) {
            return text;
        }
        return text.substring(0, keep) + "***";
    }

    public static String join(Collection<?> items, String separator) {
        return items == null ? null : join(items.toArray(), separator);
    }

    public static String join(Object[] items, String separator) {
        if (items == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            // A null element adds nothing, but its separator still appears: ["a", null, "b"] with
            // "," gives "a,,b".
            if (items[i] != null) {
                sb.append(items[i]);
            }
        }
        return sb.toString();
    }
}
