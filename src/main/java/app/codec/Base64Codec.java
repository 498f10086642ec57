/*
 * Converts bytes to standard Base64 text (alphabet with + and /, '=' padding) and back. Both
 * directions share two lookup tables filled once in the static block: encodeTable maps a 6-bit
 * value to its character, and decodeTable maps an ASCII code to its 6-bit value or -1. encode
 * handles whole 3-byte groups and then a 1- or 2-byte tail. decode strips whitespace, checks the
 * length and every character, and accepts padding only in the last 4-character group.
 */
package app.codec;

/**
 * Base64 编码/解码
 */
@SuppressWarnings("all")
public final class Base64Codec {
	private static final char[] encodeTable = new char[64];
	/**
	 * Indexed by char codes 0 to 127. Entries stay -1 for anything outside the alphabet, including
	 * '=', and isBase64Char uses that to reject input.
	 */
	private static final byte[] decodeTable = new byte[128];

	static {
		// 初始化解码表
		for (int i = 0; i < 128; i++) 
			decodeTable[i] = -1;
		for (int i = 'Z'; i >= 'A'; i--)
			decodeTable[i] = (byte)(i - 'A');
		for (int i = 'z'; i >= 'a'; i--)
			decodeTable[i] = (byte)(i - 'a' + 26);
		for (int i = '9'; i >= '0'; i--)
			decodeTable[i] = (byte)(i - '0' + 52);

		decodeTable['+'] = 62;
		decodeTable['/'] = 63;
		
		// 初始化编码列表
		int i = 0;
		// The order A-Z, a-z, 0-9, +, / gives indexes 0 to 63, the exact inverse of decodeTable.
		for (i = 0; i <= 25; i++) 
			encodeTable[i] = (char)('A' + i);
		
		for (i = 0; i <= 25; i++) 
			encodeTable[i + 26] = (char)('a' + i);

		for (i = 0; i <= 9; i++) 
			encodeTable[i + 52] = (char)('0' + i);

		encodeTable[62] = '+';
		encodeTable[63] = '/';
	}

	public Base64Codec() {
	}

	/**
	 * Returns null for null input and an empty string for an empty array. Otherwise the output has
	 * 4 characters for every started 3-byte group.
	 */
	public final static String encode(byte[] buf) {
		final int TWO_PADDING = 8;
		final int ONE_PADDING = 16;

		if (buf == null) {
			return null;
		}

		int bitlen = buf.length * 8;
		if (bitlen == 0) {
			return "";
		}

		// bitlen % 24 is what is left after whole 3-byte groups: 8 bits for one leftover byte, 16
		// for two, 0 for none. enc_len counts the whole groups.
		int padding = (bitlen) % (6 * 4);
		int rem_i = padding;
		int enc_len = bitlen / (6 * 4);


		int pos = 0;
		char[] enc_buf ;

		if (padding != 0) {
			enc_buf = new char[(enc_len + 1) * 4];
		}
		else {
			enc_buf = new char[enc_len * 4];
		}

		int enc_pos = 0;
		byte C3, C4, C8, C11;
		byte C17, C18, C19, C20, C21, C22, C24;

		// Each group of three bytes becomes four 6-bit indexes. For example "Man" (0x4D 0x61 0x6E)
		// gives 0x4D>>2=19 'T', (1<<4)|6=22 'W', (1<<2)|1=5 'F', and 0x6E&0x3F=46 'u', so the
		// result is TWFu.
		while (enc_len > 0) {
			C3 = buf[pos++];
			C4 = buf[pos++];
			C11 = buf[pos++];

			C18 = (byte)(C4 & 0xF);
			C20 = (byte)(C3 & 0x03);
			// Java's >> on a negative byte copies the sign bit, so the XOR clears the
			// sign-extended high bits to match an unsigned shift. For example 0x80>>2 gives 0xE0,
			// and ^0xC0 turns it into 0x20.
			C17 = (byte)(C3 >> 2);
			if ((C3 & 0x80) != 0) {
				C17 ^= 0xC0;
			}
			C21 = (byte)(C4 >> 4);
			if ((C4 & 0x80) != 0) {
				C21 ^= 0xF0;
			}
			
			if ((C11 & 0x80) == 0) {
				C22 = (byte)(C11 >> 6);
			}
			else {
				C22 = (byte)((C11 >> 6) ^ 0xFC);
			}

			enc_buf[enc_pos++] = encodeTable[C17];
			enc_buf[enc_pos++] = encodeTable[(C20 << 4) | (C21)];
			enc_buf[enc_pos++] = encodeTable[((C18) << 2) | (C22)];
			enc_buf[enc_pos++] = encodeTable[(C11 & 0x3F)];
			
			enc_len--;
		}

		// One leftover byte yields two characters, with its low 2 bits moved to the top of the
		// second index, followed by two '='. For example 0x4D gives T and then Q (16), so "M"
		// encodes as TQ==.
		if (rem_i == TWO_PADDING){
			
			C8 = buf[pos];
			C20 = (byte)(C8 & 0x03);
			C24 = (byte)(C8 >> 2);
			if ((C8 & 0x80) != 0) {
				C24 ^= 0xC0;
			}
			enc_buf[enc_pos++] = encodeTable[C24];
			enc_buf[enc_pos++] = encodeTable[(C20 << 4)];

			enc_buf[enc_pos++] = '=';
			enc_buf[enc_pos++] = '=';
		}
		else if (rem_i == ONE_PADDING) {
			// Two leftover bytes yield three characters plus one '='. The second byte's low 4 bits
			// fill the top of the third index.
			C11 = buf[pos++];
			C8 = buf[pos];
			C18 = (byte)(C8 & 0x0F);
			C17 = (byte)(C11 & 0x03);
			C19 = (byte)(C11 >> 2);
			if ((C11 & 0x80) != 0) {
				C19 ^= 0xC0;
			}
			C21 = (byte)(C8 >> 4);
			if ((C8 & 0x80) != 0) {
				C21 ^= 0xF0;
			}

			enc_buf[enc_pos++] = encodeTable[C19];
			enc_buf[enc_pos++] = encodeTable[(C17 << 4) | (C21)];
			enc_buf[enc_pos++] = encodeTable[C18 << 2];

			enc_buf[enc_pos++] = '=';
		}
		return new String(enc_buf);
	}
	
	/**
	 * Returns null for null input, for a length that is not a multiple of 4 after whitespace is
	 * removed, for characters outside the alphabet, for misplaced '=' and for nonzero padding
	 * bits. Empty or whitespace-only input gives an empty array.
	 */
	public static final byte[] decode(final String base64Data) {
		if (base64Data == null) {
			return null;
		}
		
		final char[] base64CharArray = base64Data.toCharArray();
		int validCharLen = 0;
		if (base64CharArray == null) {
			validCharLen = 0;
		}
		else {
			int len = base64CharArray.length;
			validCharLen = 0;
			
			// Compacts the array in place by shifting every non-whitespace char left. Afterwards
			// only the first validCharLen entries are meaningful.
			for (int i = 0; i < len; i++) {
                char ch1 = base64CharArray[i];
                
                
                boolean iswhite = ((ch1 == ' ') || (ch1 == '\r') || (ch1 == '\n') || (ch1 == '\t'));
                if (!iswhite) {
                	base64CharArray[validCharLen] = base64CharArray[i];
                	validCharLen++;
                }
            }
		}
		
		
		if (validCharLen % 4 != 0) {
			return null;
		}

		int enc_len = validCharLen / 4;
		if (enc_len == 0) {
			return new byte[0];
		}

		// Sized for full groups only. When the last group has padding, a shorter array is copied
		// out instead.
		byte[] pDesBuf = new byte[enc_len * 3];

		int posBase64Data = 0;
		int posDesBuf = 0;
		// The last group is held back for the block below, because it is the only group that may
		// contain '='.
		enc_len--;
		while (enc_len > 0) {

			char B0 = base64CharArray[posBase64Data++];
			if (!isBase64Char(B0)) {
				return null;
			}
			char B1 = base64CharArray[posBase64Data++];
			if (!isBase64Char(B1)) {
				return null;
			}

			char B2 = base64CharArray[posBase64Data++];

			if (!isBase64Char(B2)) {
				return null;
			}

			char B3 = base64CharArray[posBase64Data++];

			if (!isBase64Char(B3)) {
				return null;
			}

			byte O0 = (byte)decodeTable[B0];
			byte O1 = (byte)decodeTable[B1];
			byte O2 = (byte)decodeTable[B2];
			byte O3 = (byte)decodeTable[B3];

			// Rebuilds three bytes from four 6-bit values. For example T,W,F,u (19,22,5,46) gives
			// (19<<2)|(22>>4)=77, ((22&15)<<4)|(5>>2)=97, and (5<<6)|46=366, which truncates to
			// 110.
			pDesBuf[posDesBuf++] = (byte) ((O0 << 2) | (O1 >> 4));
			pDesBuf[posDesBuf++] = (byte) (((O1 & 0x0F) << 4) |
					              ((O2 >> 2) & 0x0F));
			pDesBuf[posDesBuf++] = (byte) ((O2 << 6) | O3);

			enc_len--;
		}

		// last four char
		{
			char B0 = base64CharArray[posBase64Data++];
			if (!isBase64Char(B0)) {
				return null;
			}
			char B1 = base64CharArray[posBase64Data++];
			if (!isBase64Char(B1)) {
				return null;
			}

			byte O0 = (byte)decodeTable[B0];
			byte O1 = (byte)decodeTable[B1];

			char B2 = base64CharArray[posBase64Data++];
			char B3 = base64CharArray[posBase64Data++];

			if (isBase64Char(B2) && isBase64Char(B3)) {
				byte O2 = (byte)decodeTable[B2];
				byte O3 = (byte)decodeTable[B3];
				pDesBuf[posDesBuf++] = (byte) ((O0 << 2) | (O1 >> 4));
				pDesBuf[posDesBuf++] = (byte) (((O1 & 0x0F) << 4) |
						              ((O2 >> 2) & 0x0F));
				pDesBuf[posDesBuf++] = (byte) (O3 | (O2 << 6));
			}else {
				if (isPadding(B2) && isPadding(B3)) {
					// With '==' only 8 bits carry data, so the low 4 bits of the second character
					// must be zero. For example TQ== has O1=16, and (19<<2)|(16>>4)=77 gives one
					// byte.
					if (((O1 & 0x0F) == 0) ) {
						byte desData[] = new byte[posDesBuf + 1];
						System.arraycopy(pDesBuf, 0, desData, 0, posDesBuf );

						desData[posDesBuf] = (byte) ((O0 << 2) | (O1 >> 4));

						return desData;
					} 
					else {
						return null;
					}
				} 
				else if (isPadding(B3) && !isPadding(B2)) {
					
					byte O2 = (byte)decodeTable[B2];
					// With a single '=' only 16 bits carry data, so the low 2 bits of the third
					// character must be zero; otherwise null is returned.
					if ((O2 & 0x03) != 0) {
						return null;
					}
					byte desData[] = new byte[posDesBuf + 2];
					System.arraycopy(pDesBuf, 0, desData, 0, posDesBuf );

					desData[posDesBuf++] = (byte) ((O0 << 2) | (O1 >> 4));

					desData[posDesBuf] = (byte) (((O1 & 0x0F) << 4) |
						              ((O2 >> 2) & 0x0F));

					return desData;

				} else {
					// An '=' in the third place followed by a non-'=' character, or a non-alphabet
					// character in the fourth place, ends here with null.
					return null;
				}
			}
		}

		return pDesBuf;
	}
	
	/**
	 * Accepts only ASCII codes that decodeTable maps to 0 to 63. The < 0x80 test keeps non-ASCII
	 * chars from indexing past the table.
	 */
	private static boolean isBase64Char(char ch) {
        if (ch < 0x80 && decodeTable[ch] != -1) {
			
			return true;
		}
		else {
			return false;
		}
    }
	
	private static boolean isPadding(char ch) {
		return (ch == '=');
	}
}
