/*
 * Encrypts and decrypts byte arrays with AES in CBC mode and PKCS5 padding. Both public methods
 * call one helper that builds a new Cipher on every call, so no cipher state is shared. A 16, 24
 * or 32 byte key selects AES-128, -192 or -256; any other length throws InvalidKeyException.
 */
package com.xiaomi.push;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with PKCS5 padding and a zero IV, keyed by the registration secret.
 */
public class AesCipher {
    private static byte[] run(int mode, byte[] key, byte[] data) throws InvalidAlgorithmParameterException,
            NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Encrypt and decrypt build the same IV here, so output from encrypt decrypts with the
        // same key.
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        // Padding rounds n bytes up to the next multiple of 16 above n, so 20 bytes give 32 and 16
        // give 32. A decrypt whose padding doesn't check out throws BadPaddingException.
        return cipher.doFinal(data);
    }

    public static byte[] encrypt(byte[] key, byte[] data) throws InvalidAlgorithmParameterException,
            NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException {
        return run(Cipher.ENCRYPT_MODE, key, data);
    }

    public static byte[] decrypt(byte[] key, byte[] data) throws InvalidAlgorithmParameterException,
            NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException {
        return run(Cipher.DECRYPT_MODE, key, data);
    }
}
