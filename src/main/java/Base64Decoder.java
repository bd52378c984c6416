/**
 * Decodes Base64 string back to the byte array
 * 
 */
public final class Base64Decoder {

	/**
	 * Map for number to Base64 character
	 */
	private static char[] ALPHABET;

	/**
	 * Base64 character to number map
	 */
	private static byte[] DECODE_TABLE;

	// initialize arrays
	static {
		char c;
		int i;

		ALPHABET = new char[64];
		i = 0;

		for (c = 'A'; c <= 'Z'; c++) {
			ALPHABET[i++] = c;
		}

		for (c = 'a'; c <= 'z'; c++) {
			ALPHABET[i++] = c;
		}

		for (c = '0'; c <= '9'; c++) {
			ALPHABET[i++] = c;
		}

		ALPHABET[i++] = '+';
		ALPHABET[i] = '/';

		// Indexed by char value, so only characters 0..127 can be looked up; every entry outside
		// the alphabet stays -1.
		DECODE_TABLE = new byte[128];

		for (i = 0; i < DECODE_TABLE.length; i++) {
			DECODE_TABLE[i] = -1;
		}
		for (i = 0; i < 64; i++) {
			DECODE_TABLE[ALPHABET[i]] = (byte) i;
		}
	}

	/**
	 * Decodes Base64 string to the byte array
	 * 
	 * @param str
	 *            Base64 string
	 * @return byte array
	 */
	public static byte[] decode(String str) {
		int len = str.length();
		char[] c;
		byte[] b;
		byte n1;
		byte n2;
		byte n3;
		byte n4;
		int i;
		int index;

		c = str.toCharArray();

		if (len % 4 != 0) {
			throw new IllegalArgumentException(
					"Length of Base64 encoded input string is not a "
							+ "multiple of 4.");
		}

		// Padding is stripped after the length check, so "QQ==" passes as 4 characters and decodes
		// from 2.
		while (len > 0 && c[len - 1] == '=') {
			len--;
		}

		// Three bytes per four characters, rounded down: 2 leftover characters give 1 byte, 3 give
		// 2.
		b = new byte[len * 3 / 4];

		for (i = 0, index = 0; i < len;) {
			char a0 = c[i++];
			char a1 = c[i++];
			// Missing trailing characters become 'A' (value 0); the checks below drop the bytes
			// they would fill.
			char a2 = i < len ? c[i++] : 'A';
			char a3 = i < len ? c[i++] : 'A';

			// Checked before the lookup, which would otherwise index past the 128-entry table.
			if ((a0 > 0x7f) || (a1 > 0x7f) || (a2 > 0x7f) || (a3 > 0x7f)) {
				throw new IllegalArgumentException(
						"Illegal character in Base64 encoded data.");
			}

			n1 = Base64Decoder.DECODE_TABLE[a0];
			n2 = Base64Decoder.DECODE_TABLE[a1];
			n3 = Base64Decoder.DECODE_TABLE[a2];
			n4 = Base64Decoder.DECODE_TABLE[a3];

			if (n1 < 0 || n2 < 0 || n3 < 0 || n4 < 0) {
				throw new IllegalArgumentException(
						"Illegal character in Base64 encoded data.");
			}

			// For "QQ", n1 = 16 and n2 = 16, giving (16 << 2) | (16 >>> 4) = 65.
			b[index++] = (byte) ((n1 << 2) | (n2 >>> 4));
			if (index < b.length) {
				b[index++] = (byte) (((n2 & 0x0f) << 4) | (n3 >>> 2));
			}
			if (index < b.length) {
				b[index++] = (byte) (((n3 & 0x03) << 6) | (n4));
			}
		}

		return b;
	}

	/**
	 * Prevents creation of objects of the Base64Decoder class
	 */
	private Base64Decoder() {
	}
}
