/*
 * Checks the Base64 and DES helpers the app's storage encoding uses. Base64 output and decoding
 * are compared with the JDK encoder across many lengths, and malformed input must decode to null
 * rather than throw. The cipher helpers must round trip text that mixes ASCII and Chinese and must
 * not recover it under another key.
 */
package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.util.Base64;
import java.util.Random;

import javax.crypto.Cipher;

import org.junit.Test;

/** The Base64 and DES codecs that the secure storages rest on. */
public class CodecsTest {

    @Test
    public void base64MatchesTheStandardForEveryTailLength() {
        Random random = new Random(7);
        // Lengths 0 to 40 cover every remainder modulo 3, so blocks with no padding, two '=' and
        // one '=' are all compared.
        for (int length = 0; length <= 40; length++) {
            byte[] data = new byte[length];
            random.nextBytes(data); // high-bit bytes included
            String standard = Base64.getEncoder().encodeToString(data);
            assertEquals("length " + length, standard, Base64Codec.encode(data));
            assertArrayEquals("length " + length, data, Base64Codec.decode(standard));
        }
        // Whitespace is skipped: "+/8=" is 62, 63, 60, which gives the bits 11111011 11111111 plus
        // two zero bits, so the result is 0xfb 0xff.
        assertArrayEquals(new byte[] {(byte) 0xfb, (byte) 0xff}, Base64Codec.decode(" +/\n8=\t"));
    }

    @Test
    public void base64RefusesMalformedText() {
        assertNull(Base64Codec.decode("QUJD="));   // not a multiple of four
        assertNull(Base64Codec.decode("QU*D"));    // not a Base64 character
        // Q=010000 and R=010001 give one byte 01000001, and the leftover bits 0001 are not zero,
        // so the text is rejected.
        assertNull(Base64Codec.decode("QR=="));    // padding over bits that are set
        // A single character carries only 6 bits, not enough for a byte, so three padding
        // characters are invalid.
        assertNull(Base64Codec.decode("Q==="));
    }

    @Test
    public void tripleDesAndDesRoundTripAndNeedTheKey() {
        String key = "0123456789abcdefghijklmn"; // 24 bytes: DESede
        String text = "token=abc; 价格=12";
        String sealed = TripleDesCipher.encryptToBase64(key, text);
        assertNotEquals(text, sealed);
        assertEquals(text, TripleDesCipher.decryptFromBase64(key, sealed));
        // A wrong key only has to give something other than the text; the test does not check
        // whether that is null or garbage.
        assertNotEquals(text, TripleDesCipher.decryptFromBase64("nmlkjihgfedcba9876543210", sealed));

        String des = DesCodec.crypt(Cipher.ENCRYPT_MODE, text, "8bytekey");
        assertEquals(text, DesCodec.crypt(Cipher.DECRYPT_MODE, des, "8bytekey"));
        // A 5-byte key is shorter than the 8 bytes DES needs, and the helper reports that as null.
        assertNull(DesCodec.crypt(Cipher.ENCRYPT_MODE, text, "short"));
    }
}
