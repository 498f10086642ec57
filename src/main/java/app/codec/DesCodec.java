/*
 * Encrypts or decrypts a string with DES, using the bytes of pass as the key. Encryption takes the
 * UTF-8 bytes and returns Base64 text, decryption takes Base64 text, and any failure returns null.
 */
package app.codec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class DesCodec {
	
	/*
	 * 可双向加密的加密方法
	 */
	public static String crypt(int cryptMode, String src, String pass) {
		try {
			javax.crypto.SecretKey desKey = new SecretKeySpec(pass.getBytes(),
					"DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(cryptMode, desKey);
			byte[] cipherText = cipher.doFinal((cryptMode == Cipher.DECRYPT_MODE ? Base64Codec.decode(src)
					: src.getBytes("UTF-8")));
			// Decrypted bytes become a String in the platform default charset, not the UTF-8 used
			// when encrypting.
			String ret =  cryptMode == Cipher.DECRYPT_MODE ? new String(cipherText)
					: Base64Codec.encode(cipherText);
			return ret;
		} catch (final Exception e) {
			return null;
		}
	}

}
