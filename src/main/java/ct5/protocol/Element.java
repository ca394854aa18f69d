/*
 * Typed cursor into a shared byte array: the byte at ptr is a type code and the value follows it,
 * and strings and binary carry a 2-byte length before their bytes. Several elements can be
 * attached to one payload, so each write changes the frame bytes directly and can also change the
 * element's length by replacing its type byte. Writers set the type and value without bounds
 * checks. Readers check the type byte and throw "Ct5 type mismatch", and each read*Or variant
 * prints the stack trace and returns the caller's default on any exception.
 */
package ct5.protocol;

import app.device.protocol.HexUtil;
import java.nio.charset.StandardCharsets;
import util.UnsignedBytes;

public class Element {

    /**
     * Codes 14 and 15 have no constant; for them, as for any undefined code, the length methods
     * return -2 and the name methods return "UK".
     */
    public static final byte TP_BOOLEAN = 0;
    public static final byte TP_UNSIGNED_1 = 1;
    public static final byte TP_SIGNED_1 = 2;
    public static final byte TP_SIGNED_2 = 3;
    public static final byte TP_UNSIGNED_2 = 4;
    public static final byte TP_SIGNED_4 = 5;
    public static final byte TP_UNSIGNED_4 = 6;
    public static final byte TP_SIGNED_8 = 7;
    public static final byte TP_UNSIGNED_8 = 8;
    public static final byte TP_SINGLE_FLOAT = 9;  ///4 bytes
    public static final byte TP_DOUBLE_FLOAT = 10;
    public static final byte TP_TIMESTAMP = 11;
    public static final byte TP_STRING = 12;
    public static final byte TP_BINARY = 13;
    public static final byte TP_UUID = 16;


    /**
     * Both are unset on a new Element(). A null msg makes the length methods return -1 and makes
     * writeDefaultForTypeSized do nothing, while the other reads and writes throw
     * NullPointerException.
     */
    private byte[] msg = null;
    private int ptr = 0;

    public byte[] getData() {
        return msg;
    }


    /**
     * Only moves the cursor; the type byte already in the payload decides how the element is read.
     */
    public void attach(byte[] payload, int start) {
        msg = payload;
        ptr = start;
    }

    /**
     * Writes typeCode and then a zero value of that type at start, so a fresh buffer gets a
     * well-formed element; strings and binary get length 0, which is three bytes in all.
     */
    public void attachWithType(byte[] payload, int start, byte typeCode) {
        msg = payload;
        ptr = start;
        payload[start] = typeCode;
        writeDefaultForCurrentType();  ///set to 0, 0L .. ""
    }


    /**
     * Counts only value bytes: -1 when unattached, -2 for an unknown type code, and for strings
     * and binary the 2-byte prefix at ptr + 1.
     */
    public int getValueLength() {
        if (msg == null) return -1;
        byte typeCode = msg[ptr];

        switch (typeCode) {
            case TP_BOOLEAN:
            case TP_UNSIGNED_1:
            case TP_SIGNED_1:
                return 1;


            case TP_UNSIGNED_2:
            case TP_SIGNED_2:
                return 2;


            case TP_SIGNED_4:
            case TP_UNSIGNED_4:
            case TP_SINGLE_FLOAT:
                return 4;

            case TP_SIGNED_8:
            case TP_UNSIGNED_8:
            case TP_DOUBLE_FLOAT:
            case TP_TIMESTAMP:
                return 8;

            case TP_STRING:
            case TP_BINARY:
                return (HexUtil.getUnsignedShort(msg, ptr + 1));


            case TP_UUID:
                return 16;

            default:
                return -2;


        }


    }

    /**
     * Value length plus the type byte, plus the 2-byte prefix for strings and binary; a string of
     * length 2 takes 2 + 3 = 5 bytes. Negative results match those of getValueLength.
     */
    public int getTotalLength() {
        if (msg == null) return -1;
        byte typeCode = msg[ptr];

        switch (typeCode) {
            case TP_BOOLEAN:
            case TP_UNSIGNED_1:
            case TP_SIGNED_1:
                return 2;


            case TP_UNSIGNED_2:
            case TP_SIGNED_2:
                return 3;


            case TP_SINGLE_FLOAT:

            case TP_SIGNED_4:
            case TP_UNSIGNED_4:
                return 5;

            case TP_TIMESTAMP:
            case TP_DOUBLE_FLOAT:
            case TP_SIGNED_8:
            case TP_UNSIGNED_8:
                return 9;

            case TP_BINARY:
            case TP_STRING:
                return (HexUtil.getUnsignedShort(msg, ptr + 1) + 3);


            case TP_UUID:
                return 17;

            default:
                return -2;


        }


    }


    /**
     * Where the next body element starts; for an unattached or unknown element it yields ptr - 1
     * or ptr - 2 rather than a real end.
     */
    public int getEndOffset() {
        return ptr + getTotalLength();
    }

    /**
     * Gives the two-letter tags that toString shows through getTypeName.
     */
    public static String typeCodeName(byte typeCode) {
        switch (typeCode) {
            case TP_BOOLEAN:
                return ("BO");
            case TP_UNSIGNED_1:
                return ("U1");
            case TP_SIGNED_1:
                return ("S1");
            case TP_UNSIGNED_2:
                return ("U2");
            case TP_SIGNED_2:
                return ("S2");
            case TP_SIGNED_4:
                return ("S4");
            case TP_UNSIGNED_4:
                return ("U4");
            case TP_SIGNED_8:
                return ("S8");
            case TP_UNSIGNED_8:
                return ("U8");
            case TP_SINGLE_FLOAT:
                return ("FL");

            case TP_TIMESTAMP:
                return ("DT");
            case TP_BINARY:
                return ("AR");
            case TP_STRING:
                return ("ST");
            case TP_UUID:
                return ("GU");
            case TP_DOUBLE_FLOAT:
                return ("DB");
            default:
                return ("UK");
        }
    }

    public String getTypeName() {
        return (typeCodeName(msg[ptr]));

    }

    /**
     * Each writer needs room for the type byte and its value from ptr, here up to ptr + 1.
     * Switching to a wider type moves every later body element that is located through
     * getEndOffset.
     */
    public void writeUnsignedByte(byte val) {
        msg[ptr] = TP_UNSIGNED_1;
        msg[ptr + 1] = val;
    }

    /**
     * Stores UnsignedBytes.toWireTime(val), which readTimestamp turns back with fromWireTime.
     */
    public void writeTimestamp(long val) {
        msg[ptr] = TP_TIMESTAMP;
        long asEpoch = UnsignedBytes.toWireTime(val);
        HexUtil.putLong(asEpoch, msg, ptr + 1);
    }

    /**
     * Copies exactly 16 bytes, so val must hold at least 16 or System.arraycopy throws
     * IndexOutOfBoundsException.
     */
    public void writeUuid(byte[] val) {
        msg[ptr] = TP_UUID;
        System.arraycopy(val, 0, msg, ptr + 1, 16);

    }

    public void writeBoolean(boolean val) {
        msg[ptr] = TP_BOOLEAN;
        msg[ptr + 1] = (byte) (val ? 1 : 0);
    }

    public void writeSignedByte(byte val) {
        msg[ptr] = TP_SIGNED_1;
        msg[ptr + 1] = val;
    }

    /**
     * Re-zeroes the value for whatever type byte is present; strings and binary become empty.
     */
    public void writeDefaultForCurrentType() {
        writeDefaultForType(msg[ptr]);
    }

    public void writeDefaultForType(byte typeCode) {
        writeDefaultForTypeSized(typeCode, 0);
    }

    /**
     * Does nothing when unattached or for an unknown code; a string or binary value gets
     * sizeForBinaryOrString bytes of zeros, so the element keeps that size.
     */
    public void writeDefaultForTypeSized(byte typeCode, int sizeForBinaryOrString) {
        if (msg != null) {

            if (typeCode == TP_UUID)
                writeUuid(new byte[16]);
            else
                switch (typeCode)

                {
                    case TP_BOOLEAN:
                        writeBoolean(false);
                        break;
                    case TP_UNSIGNED_1:
                        writeUnsignedByte((byte) 0);
                        break;
                    case TP_SIGNED_1:
                        writeSignedByte((byte) 0);
                        break;
                    case TP_UNSIGNED_2:
                        writeUnsignedShort((short) 0);
                        break;
                    case TP_SIGNED_2:
                        writeSignedShort((short) 0);
                        break;
                    case TP_SIGNED_4:
                        writeSignedInt(0);
                        break;
                    case TP_UNSIGNED_4:
                        writeUnsignedInt(0);
                        break;
                    case TP_SIGNED_8:
                        writeSignedLong(0);
                        break;
                    case TP_UNSIGNED_8:
                        writeUnsignedLong(0);
                        break;
                    case TP_SINGLE_FLOAT:
                        writeFloat(0);
                        break;
                    case TP_DOUBLE_FLOAT:
                        writeDouble(0);
                        break;

                    case TP_TIMESTAMP:
                        writeTimestamp(0L);
                        break;

                    case TP_BINARY:
                        writeBytes(new byte[sizeForBinaryOrString]);
                        break;
                    case TP_STRING:
                        writeString(new String(new byte[sizeForBinaryOrString]));
                        break;
                }
        }
    }


    public void writeDouble(double val) {
        msg[ptr] = TP_DOUBLE_FLOAT;
        HexUtil.putDouble(val, msg, ptr + 1);
    }

    public void writeFloat(float val) {
        msg[ptr] = TP_SINGLE_FLOAT;
        HexUtil.putFloat(val, msg, ptr + 1);
    }

    public void writeSignedShort(short val) {
        msg[ptr] = TP_SIGNED_2;
        HexUtil.putShort(val, msg, ptr + 1);
    }

    public void writeUnsignedShort(short val) {
        msg[ptr] = TP_UNSIGNED_2;
        HexUtil.putShort(val, msg, ptr + 1);
    }

    public void writeSignedInt(int val) {
        msg[ptr] = TP_SIGNED_4;
        HexUtil.putInt(val, msg, ptr + 1);
    }

    public void writeUnsignedInt(int val) {
        msg[ptr] = TP_UNSIGNED_4;
        HexUtil.putInt(val, msg, ptr + 1);
    }

    public void writeSignedLong(long val) {
        msg[ptr] = TP_SIGNED_8;
        HexUtil.putLong(val, msg, ptr + 1);
    }

    public void writeUnsignedLong(long val) {
        msg[ptr] = TP_UNSIGNED_8;
        HexUtil.putLong(val, msg, ptr + 1);
    }

    /**
     * The prefix holds the byte count of val encoded as US-ASCII, followed by those bytes. The
     * value must fit in the buffer from ptr + 3.
     */
    public void writeString(String val) {
        msg[ptr] = TP_STRING;
        // Characters outside US-ASCII are encoded as '?'. Example: "OK" gives type 12, length 2,
        // then the two letters, 5 bytes in all.
        byte[] strBytes = val.getBytes(StandardCharsets.US_ASCII);
        short len = UnsignedBytes.toShort(strBytes.length);
        HexUtil.putShort(len, msg, ptr + 1);
        if (len > 0)
            System.arraycopy(strBytes, 0, msg, ptr + 3, strBytes.length);
    }

    /**
     * Same layout as writeString, with the bytes copied as given; an empty array writes only the
     * type and a zero length.
     */
    public void writeBytes(byte[] val) {
        msg[ptr] = TP_BINARY;
        short len = UnsignedBytes.toShort(val.length);
        HexUtil.putShort(len, msg, ptr + 1);
        if (len > 0)
            System.arraycopy(val, 0, msg, ptr + 3, val.length);
    }


    /**
     * Any nonzero value byte reads as true.
     */
    public boolean readBoolean() throws Exception {
        if ((msg[ptr] != TP_BOOLEAN)) throw new Exception("Ct5 type mismatch");
        return msg[ptr + 1] != 0;
    }

    /**
     * Each *Or wrapper catches every Exception, so a null buffer or an index past its end also
     * yields def, after the stack trace is printed.
     */
    public boolean readBooleanOr(boolean def) {
        try {
            return (readBoolean());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    public byte readByte() throws Exception {
        // Signed and unsigned codes of one width are both accepted and the raw bits are returned,
        // so an unsigned 0xFF comes back as -1.
        if ((msg[ptr] != TP_UNSIGNED_1) && (msg[ptr] != TP_SIGNED_1)) throw new Exception("Ct5 type mismatch");
        return msg[ptr + 1];
    }

    public byte readByteOr(byte def) {
        try {
            return (readByte());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    public short readShort() throws Exception {
        if ((msg[ptr] != TP_SIGNED_2) && (msg[ptr] != TP_UNSIGNED_2)) throw new Exception("Ct5 type mismatch");
        return HexUtil.getShort(msg, ptr + 1);
    }

    public short readShortOr(short def) {
        try {
            return readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    public int readInt() throws Exception {
        if ((msg[ptr] != TP_UNSIGNED_4) && (msg[ptr] != TP_SIGNED_4))
            throw new Exception("Ct5 type mismatch");
        return HexUtil.getInt(msg, ptr + 1);
    }

    public int readIntOr(int def) {
        try {
            return readInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    public long readLong() throws Exception {
        if ((msg[ptr] != TP_UNSIGNED_8) && (msg[ptr] != TP_SIGNED_8))
            throw new Exception("Ct5 type mismatch");
        return HexUtil.getLong(msg, ptr + 1);
    }

    public long readLongOr(long def) {
        try {
            return readLong();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    public long readTimestamp() throws Exception {
        if ((msg[ptr] != TP_TIMESTAMP)) throw new Exception("Ct5 type mismatch");

        return UnsignedBytes.fromWireTime(HexUtil.getLong(msg, ptr + 1));
    }

    public long readTimestampOr(long def) {
        try {
            return readTimestamp();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    /**
     * Returns a fresh 16-byte copy, not a view of the payload.
     */
    public byte[] readUuid() throws Exception {
        if ((msg[ptr] != TP_UUID)) throw new Exception("Ct5 type mismatch");
        byte[] res = new byte[16];
        System.arraycopy(msg, ptr + 1, res, 0, 16);
        return res;
    }

    public byte[] readUuidOr(byte[] def) {
        try {
            return readUuid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;

    }


    public float readFloat() throws Exception {
        if ((msg[ptr] != TP_SINGLE_FLOAT)) throw new Exception("Ct5 type mismatch");
        return HexUtil.getFloat(msg, ptr + 1);
    }

    public float readFloatOr(float def) {
        try {
            return readFloat();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    public double readDouble() throws Exception {
        if ((msg[ptr] != TP_DOUBLE_FLOAT)) throw new Exception("Ct5 type mismatch");
        return HexUtil.getDouble(msg, ptr + 1);
    }

    public double readDoubleOr(double def) {
        try {
            return readDouble();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }


    public String readString() throws Exception {
        if ((msg[ptr] != TP_STRING)) throw new Exception("Ct5 type mismatch");
        // The length prefix is checked before copying, so a prefix reaching past the buffer raises
        // "Ct5 length out of range" instead of an array error.
        int len = UnsignedBytes.toUnsigned(HexUtil.getShort(msg, ptr + 1));
        checkValueRange(len);
        byte[] dat_bytes = new byte[len];
        System.arraycopy(msg, ptr + 3, dat_bytes, 0, len);

        return new String(dat_bytes, StandardCharsets.US_ASCII);
    }

    public String readStringOr(String def) {
        try {
            return readString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }


    /**
     * Same length check as readString; the bytes are copied, so changing the result leaves the
     * payload untouched.
     */
    public byte[] readBytes() throws Exception {
        if ((msg[ptr] != TP_BINARY)) throw new Exception("Ct5 type mismatch");
        int len = UnsignedBytes.toUnsigned(HexUtil.getShort(msg, ptr + 1));
        checkValueRange(len);
        byte[] dat_bytes = new byte[len];
        System.arraycopy(msg, ptr + 3, dat_bytes, 0, len);

        return dat_bytes;
    }

    /**
     * The long sum avoids int overflow. Example: with a 29-byte buffer and ptr 20, len 6 passes
     * (sum 29) and len 7 fails (sum 30).
     */
    private void checkValueRange(int len) throws Exception {
        if (len < 0 || ptr < 0 || (long) ptr + 3 + len > msg.length)
            throw new Exception("Ct5 length out of range");
    }

    public byte[] readBytesOr(byte[] def) {
        try {
            return readBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }


    public String valueAsString() {
        // Dispatches on the type byte, so each read's type check passes; the fallback values
        // appear only when a read fails in some other way, such as a string length beyond the
        // buffer.
        switch (msg[ptr]) {
            case TP_UUID:
                return HexUtil.toHexString(readUuidOr(new byte[16]));
            case TP_BOOLEAN:
                return readBooleanOr(false) ? "01" : "00";
            case TP_DOUBLE_FLOAT:
                return (Double.valueOf(readDoubleOr(0D)).toString());
            case TP_SINGLE_FLOAT:
                return (Float.valueOf(readFloatOr(0F)).toString());
            case TP_UNSIGNED_1:
            case TP_SIGNED_1:
                return HexUtil.toHex(readByteOr((byte) 0xFF));
            case TP_UNSIGNED_2:
            case TP_SIGNED_2:
                return HexUtil.shortToHex(readShortOr((short) 0xFFFF));
            case TP_UNSIGNED_4:
            case TP_SIGNED_4:
                return HexUtil.intToHex(readIntOr(0xFFFFFFFF));
            case TP_UNSIGNED_8:
            case TP_SIGNED_8:
                return HexUtil.longToHex(readLongOr(0x7FFFFFFFFFFFFFFFL));
            case TP_TIMESTAMP:
                // Timestamps are shown through toDisplayTime and formatTime; an unreadable one
                // shows time 0 converted the same way.
                return UnsignedBytes.formatTime(UnsignedBytes.toDisplayTime(readTimestampOr(0L)));
            case TP_STRING:
                return (readStringOr(""));
            case TP_BINARY:
                return HexUtil.toHexString(readBytesOr(new byte[0]));
        }
        return ("UK");

    }



    @Override
    public String toString() {
        // Format: offset, type tag, value length in brackets, then the value text, e.g. "20 - U2
        // [2] Value: ...".
        if (msg == null) return ("null");
        else
            return (String.format("%s - %s [%s] Value: %s", ptr, getTypeName(), getValueLength(), valueAsString()));


    }

    /**
     * Attaches without writing, so the type byte already at start is used.
     */
    public Element(byte[] payload, int start) {
        attach(payload, start);
    }

    /**
     * Unattached until attach or attachWithType is called.
     */
    public Element()

    {
        super();

    }


}
