/*
 * Hashes a string with MD5 over its UTF-8 bytes and returns the 16-byte digest as 32 lowercase hex
 * characters; a null input is hashed as the empty string.
 */
package net.evretro.pandapaint.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要（密码提交前使用），小写十六进制
 */
public class Md5Util {

    public static String md5(String content) {
        if (content == null) {
            content = "";
        }
        try {
            // If the MD5 algorithm is unavailable, the catch below returns the empty string
            // instead of throwing.
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two digits, high nibble first; the 0xF mask drops the sign
                // extension, so byte 0xA3 (-93) gives 'a' then '3'.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
