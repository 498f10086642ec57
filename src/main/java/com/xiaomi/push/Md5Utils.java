/*
 * Computes MD5 digests of strings as lowercase hex, in full or as a 16-character middle slice.
 */
package com.xiaomi.push;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    private static String byteToHex(byte b) {
        // Rebuilds the unsigned value: for -1, 127 plus 128 gives 255, written 'ff'; values below
        // 16 get a leading zero, e.g. 10 becomes '0a'.
        int i = (b & 127) + (b < (byte) 0 ? 128 : 0);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(i < 16 ? "0" : "");
        stringBuilder.append(Integer.toHexString(i).toLowerCase());
        return stringBuilder.toString();
    }

    public static String md5(String input) {
        MessageDigest instance;
        try {
            instance = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException unused) {
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();
        // Encodes with the platform default charset.
        byte[] bytes = input.getBytes();
        int length = bytes.length;
        instance.update(bytes, 0, length);
        byte[] digest = instance.digest();
        for (byte b : digest) {
            stringBuffer.append(byteToHex(b));
        }
        return stringBuffer.toString();
    }

    public static String md5Short(String input) {
        // Takes characters 8 to 23 of the 32-character digest hex.
        return md5(input).subSequence(8, 24).toString();
    }
}
