package app.tree;

/**
 Hexadecimal encoding and decoding for byte arrays.
 */
public class HexCodec {
	static private char[] hexDigits;

	static private final String[] stringTable;

	static {
		// decode the packed string table
		String packed = "";
		String[] strings = new String[2];
		int[] mask = {25, 8, 9, 110, 29, 34, 96};
		int count = 0;
		int segmentLength = 9;
		int start = 0;
		while ( true ) {
			if (packed.isEmpty()) break;
			char[] chars = packed.substring(start, start + segmentLength).toCharArray();
			for ( int index = 0; index < chars.length; index++ )
				chars[index] ^= 42 ^ mask[index % 7];
			strings[count++] = new String(chars).intern();
			start += segmentLength;
			if ( start >= packed.length() )
				break;
			segmentLength = packed.charAt(start);
			start++;
		}
		stringTable = strings;
		hexDigits = stringTable[1].toCharArray();
	}

	/**
	 Converts bytes to hexadecimal digits.

	 Each byte contributes two digits.
	 */
	static public String toHex(byte[] data) {
		StringBuffer buffer = new StringBuffer();
		for ( byte b : data ) {
			int value = ((b>>4) & 0x0f);
			buffer.append(hexDigits[value]);

			int value1 = (b & 0x0f);
			buffer.append(hexDigits[value1]);
		}
		return buffer.toString();
	}

	/**
	 Parses hexadecimal digits into bytes.

	 Each byte is assembled from two digits:
	 The array size is half the string length (two hex digits per byte).
	 */
	static public byte[] fromHex(String hex) {
		int length = hex.length();
		byte[] packed = new byte[length / 2];

		for ( int index = 0; index < length; index += 2 ) {
			int high = digitValue(hex.charAt(index));
			int low = digitValue(hex.charAt(index+1));
			packed[index / 2] = (byte)((high<<4 | low) & 0xff);
		}

		return packed;
	}

	/**
	 Returns the numeric value represented by one hexadecimal digit.

	 Any other character raises a RuntimeException.
	 */
	static public int digitValue(char symbol) {
		switch ( symbol ) {
			case '0': return 0;
			case '1': return 1;
			case '2': return 2;
			case '3': return 3;
			case '4': return 4;
			case '5': return 5;
			case '6': return 6;
			case '7': return 7;
			case '8': return 8;
			case '9': return 9;
			case 'a':
			case 'A': return 10;
			case 'b':
			case 'B': return 11;
			case 'c':
			case 'C': return 12;
			case 'd':
			case 'D': return 13;
			case 'e':
			case 'E': return 14;
			case 'f':
			case 'F': return 15;
		}

		throw new RuntimeException(stringTable[0]);
	}

}
