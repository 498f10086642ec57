/*
 * Undoes a repeating-key XOR on Base64 text. It decodes the Base64 without line wrapping, XORs the
 * bytes with the key, then reads them as UTF-8.
 */
package app.util.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 异或加密算法
 */
public final class XorCipher {
    private static byte[] xor(byte[] data, String key) {
        int len = data.length;
        int klen = key.length();
        for (int i = 0, j = 0; i < len; i++, j++) {
            // Wraps the key index, so with a 3-character key byte 3 is XORed with key character 0
            // again; the data array is changed in place.
            if (j >= klen) {
                j = 0;
            }
            data[i] ^= key.charAt(j);
        }
        return data;
    }

    public String decode(String data, String key) {
        String ret = null;
        try {
            byte[] arr = Base64.decode(data, 2);
            ret = new String(xor(arr, key), "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            ret = new String(xor(Base64.decode(data, 2), key));
        }
        return ret;
    }
}
