package com.xiaomi.push;

import android.util.Base64;

/**
 * The registration secret is Base64 text of the AES key.
 */
public class SecretKeyUtils {
    public static byte[] decodeKey(String secret) {
        return secret == null ? null : Base64.decode(secret, Base64.NO_WRAP);
    }

    /**
     * Base64 of the SHA-1 of the text, for values kept only to be compared.
     */
    public static String encrypt(String text) {
        try {
            return Base64.encodeToString(java.security.MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return text;
        }
    }
}
