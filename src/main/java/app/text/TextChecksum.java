package app.text;

import java.util.Locale;

/**
 * Text frames of the MI400 meter: fields joined by a separator, and the checksum written after
 * '*' (the XOR of all characters, as two upper-case hex digits).
 */
public class TextChecksum {

    public static String compute(String text) {
        int x = 0;
        for (int i = 0; i < text.length(); i++) {
            x ^= text.charAt(i);
        }
        return String.format(Locale.ROOT, "%02X", x & 0xff);
    }

    /**
     * A null part is written as an empty field.
     */
    public static String join(char separator, Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            if (parts[i] != null) {
                sb.append(parts[i]);
            }
        }
        return sb.toString();
    }
}
