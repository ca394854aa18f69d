package protocol;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Frames of the serial meter protocol: STX (0x02), a type byte, a data length byte, the data, an
 * XOR check of all bytes before it and ETX (0x03). Numbers in the data are ASCII digits.
 */
public class S600Codec {
    public static final byte STX = 0x02;
    public static final byte ETX = 0x03;

    public static byte[] buildFrame(byte type) {
        return buildDataFrame(type, new byte[0]);
    }

    public static byte[] buildDataFrame(byte type, byte[] data) {
        byte[] frame = new byte[data.length + 5];
        frame[0] = STX;
        frame[1] = type;
        frame[2] = (byte) data.length;
        System.arraycopy(data, 0, frame, 3, data.length);
        frame[data.length + 3] = check(frame, data.length + 3);
        frame[data.length + 4] = ETX;
        return frame;
    }

    static byte check(byte[] frame, int length) {
        byte x = 0;
        for (int i = 0; i < length; i++) {
            x ^= frame[i];
        }
        return x;
    }

    /**
     * Index of the check byte of the frame starting at the first STX, or -1 while the header is
     * not complete.
     */
    public static int findFrameEnd(List<Byte> input) {
        int start = input.indexOf(STX);
        if (start == -1 || input.size() < start + 3) {
            return -1;
        }
        return start + 3 + (input.get(start + 2) & 0xff);
    }

    public static byte[] toByteArray(List<Byte> input) {
        byte[] bytes = new byte[input.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = input.get(i);
        }
        return bytes;
    }

    public static byte readType(byte[] frame) {
        return frame[1];
    }

    /**
     * The data of a frame; a frame too short to hold its declared length gives what it has.
     */
    public static byte[] readData(byte[] frame) {
        if (frame.length < 3) {
            return new byte[0];
        }
        int length = Math.min(frame[2] & 0xff, Math.max(frame.length - 3, 0));
        byte[] data = new byte[length];
        System.arraycopy(frame, 3, data, 0, length);
        return data;
    }

    /**
     * The decimal number written in ASCII digits at data[offset, offset + length); other bytes
     * (spaces, padding) are skipped.
     */
    public static int parseNumber(byte[] data, int offset, int length) {
        int value = 0;
        for (int i = offset; i < offset + length && i < data.length; i++) {
            if (data[i] >= '0' && data[i] <= '9') {
                value = value * 10 + (data[i] - '0');
            }
        }
        return value;
    }

    public static String readString(byte[] data, int offset, int length) {
        int end = Math.min(offset + length, data.length);
        return new String(data, offset, Math.max(end - offset, 0), StandardCharsets.US_ASCII).trim();
    }
}
