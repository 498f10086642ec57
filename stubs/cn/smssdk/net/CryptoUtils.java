// Stands in for MobTech SMSSDK's CryptoUtils (cn.smssdk.net, not served): AES over values kept in the SDK's cache.
// encryptWithKey/decryptWithKey serialize the value and use a key made from the app key; the config uses the
// SDK's own key. Text is Base64.
package cn.smssdk.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    private static final String CONFIG_KEY = "SMSSDK";

    public static String encryptWithKey(String key, Object value) throws IOException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, ShortBufferException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        }
        return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, key, bytes.toByteArray()));
    }

    public static Object decryptWithKey(String key, String text) throws IOException, ClassNotFoundException,
            InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
        byte[] plain = aes(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(text));
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(plain))) {
            return in.readObject();
        }
    }

    public static String encryptConfig(String config) throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException,
            ShortBufferException {
        return Base64.getEncoder().encodeToString(
                aes(Cipher.ENCRYPT_MODE, CONFIG_KEY, config.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decryptConfig(String text) throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, ShortBufferException {
        return new String(aes(Cipher.DECRYPT_MODE, CONFIG_KEY, Base64.getDecoder().decode(text)),
                StandardCharsets.UTF_8);
    }

    private static byte[] aes(int mode, String key, byte[] data) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        byte[] keyBytes = MessageDigest.getInstance("MD5")
                .digest((key == null ? "" : key).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
        return cipher.doFinal(data);
    }
}
