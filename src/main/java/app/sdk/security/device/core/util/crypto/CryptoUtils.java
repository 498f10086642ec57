package app.sdk.security.device.core.util.crypto;

import app.codec.TripleDesCipher;

/**
 * Encrypts stored values with Triple DES under the SDK's local storage key, as Base64 text.
 */
public final class CryptoUtils {

    /**
     * The 24-character key of the SDK's local storage.
     */
    public static String getKey() {
        return "apmobilesecuritysdk.key0";
    }

    /**
     * Null when encryption fails.
     */
    public static String encrypt(String key, String value) {
        return TripleDesCipher.encryptToBase64(key, value);
    }

    /**
     * Null when the text does not decrypt under the key.
     */
    public static String decrypt(String key, String value) {
        return TripleDesCipher.decryptFromBase64(key, value);
    }
}
