package app.polyline;

import java.io.DataInputStream;
import java.io.IOException;

public class PolylineCodec {

	// values are stored in 5-bit chunks offset by 63; bit 0x20 marks a following chunk
	public static int readVarint(DataInputStream in) throws IOException {
		int result = 0;
		int shift = 0;
		int b;
		do {
			// Example: reading "cB" gives 99-63=36, which carries the flag, low bits 4. Then
			// 66-63=3 shifted by 5 gives 96. Result 100.
			b = in.readByte() - 63;
			result |= (b & 0x1F) << shift;
			shift += 5;
		} while (b >= 0x20);
		return result;
	}

	public static int readSignedVarint(DataInputStream in) throws IOException {
		int result = readVarint(in);
		if ((result & 1) != 0) {
			// Example: 5 decodes to -3 and 6 decodes to 3.
			result = ~(result >>> 1);
		} else {
			result = (result >>> 1);
		}
		return result;
	}

	public static void writeVarint(int number, StringBuffer sb) {
		while (number >= 0x20) {
			// Example: 100 writes 'c' (36+63) and then 'B' (3+63).
			int nextValue = (0x20 | (number & 0x1F)) + 63;
			// a backslash is written twice
			if (nextValue == 92) {
				sb.append((char)(nextValue));
			}
			sb.append((char)(nextValue));
			number >>= 5;
		}
		number += 63;
		sb.append((char) (number));
	}

	// signed varint stores the sign in the lowest bit before encoding
	public static void writeSignedVarint(int number, StringBuffer sb) {
		writeVarint((number < 0) ? ~(number << 1) : (number << 1), sb);
	}
}
