/*
 * Applies the RC4 keystream to a byte array: the key shuffles a 256-entry permutation, then each
 * output byte is the input byte XORed with the next keystream byte.
 */
package com.xiaomi.push.service;

/**
 * RC4 over data with the given key, which may be of any length; encrypting again decrypts.
 */
public class SecurityUtils {
    /**
     * The key must be non-empty, or i % key.length throws ArithmeticException; a new array is
     * returned and data is left as it was.
     */
    public static byte[] encrypt(byte[] key, byte[] data) {
        int[] state = new int[256];
        for (int i = 0; i < 256; i++) {
            state[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + state[i] + (key[i % key.length] & 0xFF)) & 0xFF;
            int t = state[i];
            state[i] = state[j];
            state[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xFF;
            j = (j + state[i]) & 0xFF;
            int t = state[i];
            state[i] = state[j];
            state[j] = t;
            out[n] = (byte) (data[n] ^ state[(state[i] + state[j]) & 0xFF]);
        }
        return out;
    }
}
