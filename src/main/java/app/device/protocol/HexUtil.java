/*
 * Static helpers that render bytes as uppercase hex text and read or write little-endian short,
 * int, long, float and double values in byte arrays. Float and double go through their raw bit
 * patterns using the int and long routines, so the put and get methods for a type are exact
 * inverses on the same offset. The offset-based methods do no bounds checking, so an offset too
 * close to the end of the array throws ArrayIndexOutOfBoundsException.
 */
package app.device.protocol;

public class HexUtil {

    /**
     * Index i holds the uppercase digit for nibble value i; every caller masks to 0..15 before
     * indexing.
     */
    private static final String[] HEX_DIGITS = new String[] {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};

    public static String byteToHex(byte b) {
        // The mask after the shift removes sign extension: for b = -1 (0xFF), b >> 4 is -1, which
        // masks to 15, giving "FF".
        return HexUtil.HEX_DIGITS[(b >> 4) & 0xf] + HexUtil.HEX_DIGITS[b & 0xf];
    }

    public static String bytesToHex(byte[] data) {
        if (data == null) {
            // Null input returns an empty string instead of throwing.
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            sb.append(HexUtil.HEX_DIGITS[(data[i] >> 4) & 0xf]);
            sb.append(HexUtil.HEX_DIGITS[data[i] & 0xf]);
        }
        return sb.toString();
    }

    /**
     * Encodes data[offset] through data[offset + length - 1]; a span past the end throws, while a
     * null array returns before any index is read.
     */
    public static String bytesToHexRange(byte[] data, int offset, int length) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            sb.append(HexUtil.HEX_DIGITS[(data[i] >> 4) & 0xf]);
            sb.append(HexUtil.HEX_DIGITS[data[i] & 0xf]);
        }
        return sb.toString();
    }

    /**
     * Reads eight little-endian bytes as the raw bit pattern of a double, which is the inverse of
     * putDouble.
     */
    public static double getDouble(byte[] data, int offset) {
        return Double.longBitsToDouble(HexUtil.getLong(data, offset));
    }

    public static void putDouble(double value, byte[] dst, int offset) {
        HexUtil.putLong(Double.doubleToLongBits(value), dst, offset);
    }

    public static float getFloat(byte[] data, int offset) {
        return Float.intBitsToFloat(HexUtil.getInt(data, offset));
    }

    public static void putFloat(float value, byte[] dst, int offset) {
        HexUtil.putInt(Float.floatToIntBits(value), dst, offset);
    }

    /**
     * Little-endian: the byte at offset is least significant, so bytes 01 02 00 00 give 0x0201 =
     * 513. Each byte is widened unsigned so that a set high bit cannot fill the upper bits with
     * ones.
     */
    public static int getInt(byte[] data, int offset) {
        return Byte.toUnsignedInt(data[offset])
                | (Byte.toUnsignedInt(data[offset + 1]) << 8)
                | (Byte.toUnsignedInt(data[offset + 2]) << 16)
                | (Byte.toUnsignedInt(data[offset + 3]) << 24);
    }

    /**
     * Writes the lowest byte first, mirroring getInt; each cast keeps only the low eight bits of
     * the shifted value.
     */
    public static void putInt(int value, byte[] dst, int offset) {
        dst[offset] = (byte) (value & 0xff);
        dst[offset + 1] = (byte) ((value >> 8) & 0xff);
        dst[offset + 2] = (byte) ((value >> 16) & 0xff);
        dst[offset + 3] = (byte) ((value >> 24) & 0xff);
    }

    /**
     * Same layout as getInt over eight bytes; widening to long first is required because an int
     * shift by 32 or more would wrap the shift count.
     */
    public static long getLong(byte[] data, int offset) {
        return Byte.toUnsignedLong(data[offset])
                | (Byte.toUnsignedLong(data[offset + 1]) << 8)
                | (Byte.toUnsignedLong(data[offset + 2]) << 16)
                | (Byte.toUnsignedLong(data[offset + 3]) << 24)
                | (Byte.toUnsignedLong(data[offset + 4]) << 32)
                | (Byte.toUnsignedLong(data[offset + 5]) << 40)
                | (Byte.toUnsignedLong(data[offset + 6]) << 48)
                | (Byte.toUnsignedLong(data[offset + 7]) << 56);
    }

    public static void putLong(long value, byte[] dst, int offset) {
        dst[offset] = (byte) (value & 0xffL);
        dst[offset + 1] = (byte) ((value >> 8) & 0xffL);
        dst[offset + 2] = (byte) ((value >> 16) & 0xffL);
        dst[offset + 3] = (byte) ((value >> 24) & 0xffL);
        dst[offset + 4] = (byte) ((value >> 32) & 0xffL);
        dst[offset + 5] = (byte) ((value >> 40) & 0xffL);
        dst[offset + 6] = (byte) ((value >> 48) & 0xffL);
        dst[offset + 7] = (byte) ((value >> 56) & 0xffL);
    }

    /**
     * The two bytes are combined unsigned and then cast, so FF FF reads as -1 here, whereas
     * getUnsignedShort returns 65535 for the same bytes.
     */
    public static short getShort(byte[] data, int offset) {
        return (short) (Byte.toUnsignedInt(data[offset])
                | (Byte.toUnsignedInt(data[offset + 1]) << 8));
    }

    public static void putShort(short value, byte[] dst, int offset) {
        dst[offset] = (byte) (value & 0xff);
        dst[offset + 1] = (byte) ((value >> 8) & 0xff);
    }

    public static String toHex(byte b) {
        return HexUtil.byteToHex(b);
    }

    /**
     * Unlike byteToHex, these produce lowercase digits with no leading zeros, and negative ints
     * print in two's complement, so -1 becomes ffffffff.
     */
    public static String intToHex(int value) {
        return Integer.toHexString(value);
    }

    public static String longToHex(long value) {
        return Long.toHexString(value);
    }

    public static String shortToHex(short value) {
        // Masking to 16 bits stops sign extension, so (short) -1 prints ffff rather than ffffffff.
        return Integer.toHexString(value & 0xffff);
    }

    public static String toHexString(byte[] data) {
        return HexUtil.bytesToHex(data);
    }

    public static int getUnsignedShort(byte[] data, int offset) {
        return Byte.toUnsignedInt(data[offset])
                | (Byte.toUnsignedInt(data[offset + 1]) << 8);
    }
}
