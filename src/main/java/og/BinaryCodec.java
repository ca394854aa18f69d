package og;

import android.util.Base64;

/**
 * The text form of binary values on the meter link: Base64 without line breaks, so an encoded
 * value stays one word of a command line.
 */
public final class BinaryCodec {

    private BinaryCodec() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * The bytes of {@code data}, or {@code null} when it is not valid Base64.
     */
    public static byte[] decode(String data) {
        try {
            return Base64.decode(data, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
