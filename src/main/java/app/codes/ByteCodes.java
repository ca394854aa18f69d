/*
 * Three membership tests against small fixed sets of values, each returning false for anything
 * outside its set: one takes a byte, and the other two take an int.
 */
package app.codes;

public class ByteCodes {

	public static boolean isKnownByte(byte b){

		if (b == 0x41)
			return true;
		else if (b == 0x42)
			return true;
		else if (b == 0x4B)
			return true;
		else if (b == 0x68)
			return true;
		else if (b == (byte) 0x4A)
			return true;

		return false;

	}

	public static boolean isEmptyOrValidCode(int bytes_len,byte[] buf){

		// A null or zero-length buffer passes whatever bytes_len is; bytes_len is only checked
		// when the buffer has content.
		if (buf == null || buf.length == 0)
			return true;

		if (bytes_len == 0x5a)
			return true;
		else if (bytes_len == 0x59)
			return true;

		return false;
	}

	public static boolean isKnownCharCode(int bytes_len){

		if (bytes_len == 0x61)
			return true;
		else if (bytes_len == 0x4e)
			return true;
		else if (bytes_len == 0x44)
			return true;
		else if (bytes_len == 0x49)
			return true;

		return false;

	}

}
