package app.pdf.parse;

/**
 *
 * Char tests
 */
public final class CharTests
{

	/**
	 * Test a byte to see if it is one of the type code characters.
	 * @param ch byte value to test.
	 * @return True if the value is a type code.
	 */
	public static boolean isTypeCodeByte(byte ch) {
		return (ch == 'A') ||
				(ch == 'B') ||
				(ch == 'J') ||
				(ch == 'b') ||
				(ch == 'h') ||
				(ch == 'K') ;
	}

	/**
	 * The negative constants match bytes 128 to 255 only when the caller passes a sign-extended
	 * byte, not a 0 to 255 value.
	 */
	public static boolean isOperatorCode(int ch) {
		return (ch == 'D') ||
				(ch == 'H') ||
				(ch == 'I') ||
				(ch == 'N') ||
				(ch == 'R') ||
				(ch == 'a') ||
				(ch == 'c') ||
				(ch == 'e') ||
				(ch == 'o') ||
				(ch == 'q') ||
				(ch == '}') ||
				(ch == -58) ||
				(ch == -55) ||
				(ch == -26) ||
				(ch == -20) ||
				(ch == -10);

	}

    public static boolean isTerminator(int ch, byte[] data) {
		// '!' counts as a terminator only when data is null or empty. 'Z' and 'Y' always count.
		return (ch == '!' && (data == null || data.length == 0)) ||
				(ch == 'Z') ||
				(ch == 'Y');
	}
}
