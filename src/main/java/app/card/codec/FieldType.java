/*
 * Decodes raw card-file bytes into Java values, with one constant per storage layout. Each decode
 * reads from b at off, using len where the layout has a variable width. The constants share three
 * helpers: a little-endian integer reader, an ASCII text reader and a range-checked calendar
 * builder. Malformed text, lengths or date fields raise IllegalArgumentException.
 */
package app.card.codec;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * How a card file field is stored. Binary numbers are little-endian, as on the CT2 link; text is
 * ASCII.
 */
public enum FieldType {
    /** One byte. */
    CT2Byte {
        @Override
        public Object decode(byte[] b, int off, int len) {
            // Boxed as a signed Byte, so 0xFF decodes to -1.
            return b[off];
        }
    },
    /** One byte, zero is false. */
    CT2Bool {
        @Override
        public Object decode(byte[] b, int off, int len) {
            return b[off] != 0;
        }
    },
    CT2Int16 {
        @Override
        public Object decode(byte[] b, int off, int len) {
            // The cast keeps the low 16 bits as signed, so bytes FE FF give -2.
            return (short) littleEndian(b, off, 2);
        }
    },
    CT2UInt16 {
        @Override
        public Object decode(byte[] b, int off, int len) {
            // Always 0 to 65535, so an int holds it without turning negative.
            return (int) littleEndian(b, off, 2);
        }
    },
    CT2Int32 {
        @Override
        public Object decode(byte[] b, int off, int len) {
            // Bytes FF FF FF FF read as 4294967295, and the int cast turns that into -1.
            return (int) littleEndian(b, off, 4);
        }
    },
    CT2UInt32 {
        @Override
        public Object decode(byte[] b, int off, int len) {
            // Returned as a Long, so values above Integer.MAX_VALUE stay positive.
            return littleEndian(b, off, 4);
        }
    },
    /** Unsigned, up to three bytes, low byte first. */
    CT2UInt24 {
        @Override
        public Object decode(byte[] b, int off, int len) {
            // A len below 3 reads only len bytes, so 34 12 gives 0x1234. A longer field reads only
            // its first three bytes.
            return (int) littleEndian(b, off, Math.min(len, 3));
        }
    },
    /** A run of unsigned 3-byte numbers. */
    CT2Uint3ByteArray {
        @Override
        public Object decode(byte[] b, int off, int len) {
            // A 6-byte field gives two numbers; 7 bytes is rejected rather than read as a partial
            // number.
            if (len % 3 != 0) {
                throw new IllegalArgumentException(len + " bytes is no whole number of 3-byte numbers");
            }
            int[] out = new int[len / 3];
            for (int i = 0; i < out.length; i++) {
                out[i] = (int) littleEndian(b, off + i * 3, 3);
            }
            return out;
        }
    },
    /** Fixed-width text, kept as sent. */
    CT2StringFixed {
        @Override
        public Object decode(byte[] b, int off, int len) {
            return text(b, off, len);
        }
    },
    /** An unsigned number written as decimal digits; blanks around it are ignored, all blank is 0. */
    CT2UintString {
        @Override
        public Object decode(byte[] b, int off, int len) {
            // trim drops leading and trailing characters at or below space.
            String digits = text(b, off, len).trim();
            if (digits.isEmpty()) {
                return 0L;
            }
            // The digit check rejects signs such as "-5" or "+5", which Long.parseLong would
            // accept. More than 19 digits can still overflow in parseLong, which throws
            // NumberFormatException, itself an IllegalArgumentException.
            for (int i = 0; i < digits.length(); i++) {
                if (digits.charAt(i) < '0' || digits.charAt(i) > '9') {
                    throw new IllegalArgumentException("Not a number: \"" + digits + "\"");
                }
            }
            return Long.parseLong(digits);
        }
    },
    CT2ByteArray {
        @Override
        public Object decode(byte[] b, int off, int len) {
            // Copied out, so the result does not share the source buffer.
            byte[] out = new byte[len];
            System.arraycopy(b, off, out, 0, len);
            return out;
        }
    },
    /** A run of 5-character texts. */
    CT25CharFixedStringArray {
        @Override
        public Object decode(byte[] b, int off, int len) {
            if (len % 5 != 0) {
                throw new IllegalArgumentException(len + " bytes is no whole number of 5-character texts");
            }
            String[] out = new String[len / 5];
            for (int i = 0; i < out.length; i++) {
                out[i] = text(b, off + i * 5, 5);
            }
            return out;
        }
    },
    /** Six binary bytes: year in the century, month, day, hour, minute, second. */
    CT2Date6ByteFormat {
        @Override
        public Object decode(byte[] b, int off, int len) {
            // Year byte 24 becomes 2024, and masking keeps bytes above 127 positive, so no year
            // falls before 2000. All six bytes are read whatever len says.
            return calendar(2000 + (b[off] & 0xFF), b[off + 1] & 0xFF, b[off + 2] & 0xFF,
                    b[off + 3] & 0xFF, b[off + 4] & 0xFF, b[off + 5] & 0xFF);
        }
    },
    /** Twelve digits: the date as yyyyMMdd, then the time as HHmm. */
    CT2DateTextFormat8_4 {
        @Override
        public Object decode(byte[] b, int off, int len) {
            // Reads exactly 12 characters regardless of len, so "202403010905" becomes 2024-03-01
            // 09:05:00.
            String s = text(b, off, 12);
            try {
                return calendar(Integer.parseInt(s.substring(0, 4)), Integer.parseInt(s.substring(4, 6)),
                        Integer.parseInt(s.substring(6, 8)), Integer.parseInt(s.substring(8, 10)),
                        Integer.parseInt(s.substring(10, 12)), 0);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Not a date: \"" + s + "\"", e);
            }
        }
    };

    /** The value stored in b[off, off + len). */
    public abstract Object decode(byte[] b, int off, int len);

    private static long littleEndian(byte[] b, int off, int count) {
        long v = 0;
        // Works from the highest byte down, shifting left each time: bytes 34 12 give 0x12 and
        // then 0x1234.
        for (int i = count - 1; i >= 0; i--) {
            v = (v << 8) | (b[off + i] & 0xFF);
        }
        return v;
    }

    private static String text(byte[] b, int off, int len) {
        return new String(b, off, len, StandardCharsets.US_ASCII);
    }

    private static GregorianCalendar calendar(int year, int month, int day, int hour, int minute, int second) {
        // day is checked only against 31, so the default lenient GregorianCalendar turns 31 April
        // into 1 May.
        if (month < 1 || month > 12 || day < 1 || day > 31 || hour > 23 || minute > 59 || second > 59) {
            throw new IllegalArgumentException("Not a date: " + year + "-" + month + "-" + day + " "
                    + hour + ":" + minute + ":" + second);
        }
        // Calendar months count from zero, hence month - 1. The time zone is the device default.
        GregorianCalendar c = new GregorianCalendar(year, month - 1, day, hour, minute, second);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}
