package com.fenvevo.reader.core.utils.tlv;

/** BER-TLV length fields. */
public final class TlvBERHelper {

    private TlvBERHelper() {
    }

    /**
     * The BER length of a value of length bytes: one byte below 128, otherwise 0x80 plus the
     * count of the big-endian bytes that follow.
     */
    public static byte[] serializeLength(int length) {
        if (length < 0) {
            throw new IllegalArgumentException("Negative length: " + length);
        }
        if (length < 0x80) {
            return new byte[] {(byte) length};
        }
        int count = length <= 0xFF ? 1 : length <= 0xFFFF ? 2 : length <= 0xFFFFFF ? 3 : 4;
        byte[] out = new byte[count + 1];
        out[0] = (byte) (0x80 | count);
        for (int i = 0; i < count; i++) {
            out[count - i] = (byte) (length >>> (8 * i));
        }
        return out;
    }
}
