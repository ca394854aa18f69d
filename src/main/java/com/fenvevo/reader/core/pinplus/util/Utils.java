package com.fenvevo.reader.core.pinplus.util;

/** Helpers of the PIN+ reader's message framing. */
public final class Utils {

    private Utils() {
    }

    /**
     * A block length as the frame carries it: two bytes, most significant first. Throws
     * IllegalArgumentException for a length that two bytes cannot hold.
     */
    public static byte[] getBlockLengthBytes(int length) {
        if (length < 0 || length > 0xFFFF) {
            throw new IllegalArgumentException("Block length out of range: " + length);
        }
        return new byte[] {(byte) (length >> 8), (byte) length};
    }
}
