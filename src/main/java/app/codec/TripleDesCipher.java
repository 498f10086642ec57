/*
 * Triple-DES (DESede) in CBC mode with PKCS5 padding, keyed by the bytes of a string. It is
 * offered both as raw byte arrays and as Base64 text through Base64Codec. The string methods wrap
 * the byte methods, and every method returns null instead of throwing when the input, key or
 * cipher fails.
 */
package app.codec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class TripleDesCipher
{

    private static String transformation = "DESede/CBC/PKCS5Padding";
    public TripleDesCipher()
    {
    }

     //加密返回Base64
     //keyStr密钥
     //plainText明文
    public static String encryptToBase64(String keyStr, String plainText)
    {
        String result = null;
        try
        {
            byte[] data = plainText.getBytes();
            // If encryptBytes fails it returns null, and Base64Codec.encode passes that null
            // through as the result.
            result = Base64Codec.encode(encryptBytes(keyStr, data));
        }
        catch(Exception e) { }
        return result;
    }

    //加密返回二进制数据
    //@keyStr - 密钥
    //@data - 待加密的数据
    public static byte[] encryptBytes(String keyStr, byte data[])
    {
        byte result[] = null;
        try
        {
            javax.crypto.SecretKey des3Key = new SecretKeySpec(keyStr.getBytes(), "DESede");
            // Both directions build the same eight-byte IV, so data from encryptBytes decrypts
            // with decryptBytes under the same key.
            IvParameterSpec     iv         = new IvParameterSpec(new byte[8]);
            Cipher              cipher     = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, des3Key, iv);
            result = cipher.doFinal(data);
        }
        catch(Exception e) { }
        return result;
    }

    // 解密
    // @keyStr 解密key
    // @textBase64 密文, Base64编码的
    public static String decryptFromBase64(String keyStr, String textBase64)
    {
        String result;
        try
        {
            byte[] plainData = decryptBytes(keyStr, Base64Codec.decode(textBase64));
            // A null from decode or decryptBytes makes a later step throw, and the catch turns
            // that into null. The plain bytes are read with the default charset.
            result = new String(plainData);
        }
        catch(Exception e)
        { 
            result = null;
        }
        return result;
    }

    // 解密返回二进制明文
    public static byte[] decryptBytes(String keyStr, byte textBytes[])
    {
        byte result[] = null;
        try
        {
            javax.crypto.SecretKey des3Key = new SecretKeySpec(keyStr.getBytes(), "DESede");
            IvParameterSpec     iv         = new IvParameterSpec(new byte[8]);
            Cipher              cipher     = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, des3Key, iv);
            result = cipher.doFinal(textBytes);
        }
        catch(Exception e) { }
        return result;
    }

}
