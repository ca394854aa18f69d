package com.fenvevo.reader.core.utils;

import java.nio.charset.StandardCharsets;

/**
 * Hex text and big-endian binary numbers as the reader commands write them: two upper-case hex
 * characters per byte, most significant byte first.
 */
public final class HexUtils {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private HexUtils() {
    }

    public static String bsToString(byte[] bytes) {
        return bsToString(bytes, false);
    }

    /** With spaces, the bytes are separated by one space each (for logs). */
    public static String bsToString(byte[] bytes, boolean withSpaces) {
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (int i = 0; i < bytes.length; i++) {
            if (withSpaces && i > 0) {
                sb.append(' ');
            }
            sb.append(DIGITS[(bytes[i] >> 4) & 0x0F]).append(DIGITS[bytes[i] & 0x0F]);
        }
        return sb.toString();
    }

    /** Hex text to bytes; the text must hold an even number of hex digits. */
    public static byte[] stringToBytes(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd number of hex digits: " + hex.length());
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("Not a hex digit at " + 2 * i + ": " + hex);
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    /** The UTF-8 bytes of text, as hex. */
    public static String stringToHexUTF8(String text) {
        return bsToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** value in as few whole bytes as it needs (one at least). */
    public static String intToHexString(int value) {
        return bsToString(intToBinaryBs(value, 1, 4, true));
    }

    /** value in exactly byteCount bytes. */
    public static String intToHexString(int value, int byteCount) {
        return bsToString(intToBinaryBs(value, byteCount, byteCount, true));
    }

    /**
     * value as binary, at least minLength and at most maxLength bytes; throws
     * IllegalArgumentException when it needs more than maxLength bytes.
     */
    public static byte[] intToBinaryBs(int value, int minLength, int maxLength, boolean bigEndian) {
        int needed = 1;
        while (needed < 4 && (value >>> (8 * needed)) != 0) {
            needed++;
        }
        if (needed > maxLength) {
            throw new IllegalArgumentException(value + " does not fit in " + maxLength + " bytes");
        }
        int length = Math.max(needed, minLength);
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) {
            int shift = 8 * (length - 1 - i);
            out[bigEndian ? i : length - 1 - i] = shift < 32 ? (byte) (value >>> shift) : 0;
        }
        return out;
    }

    /** The unsigned big-endian number held in bytes. */
    public static int binaryBsToInt(byte[] bytes) {
        return binaryBsToInt(bytes, bytes.length);
    }

    /** The unsigned big-endian number held in the first length bytes. */
    public static int binaryBsToInt(byte[] bytes, int length) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }
}
