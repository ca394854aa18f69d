package util;

import java.util.Arrays;

/** Byte array helpers. */
public final class ByteArrayUtil {

    private ByteArrayUtil() {
    }

    /** Whether both arrays hold the same bytes; two nulls match, a null and an array do not. */
    public static boolean matches(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }
}
