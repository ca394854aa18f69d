/*
 * Lazily created singleton that turns a string into a lowercase hex SHA-1 digest. getInstance and
 * sha1Hex are both synchronized, so the one shared MessageDigest is never used by two threads at
 * once.
 */
package app.throttle;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class Sha1Hasher {

    Random random = null;
    MessageDigest digest = null;
    static Sha1Hasher INSTANCE;

    private Sha1Hasher() {
        try {
            this.random = new Random();
            this.digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            System.err.println(e);
        }
    }

    public synchronized static Sha1Hasher getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new Sha1Hasher();
        }
        return INSTANCE;
    }

    public static String toHex(byte[] buf) {
        StringBuilder strbuf = new StringBuilder();
        char symbols[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        byte bt;
        for (int i = 0; i < buf.length; ++i) {
            bt = buf[i];
            // Masking before the shift keeps the nibble in 0 to 15 even though bytes are signed:
            // byte 0xA3 gives symbols[10] 'a', then symbols[3] '3'.
            strbuf.append(symbols[(bt & 0xf0) >> 4]);
            strbuf.append(symbols[bt & 0x0f]);
        }
        return strbuf.toString();
    }

    public synchronized String sha1Hex(String message) {
        digest.reset();
        // getBytes encodes with the platform default charset.
        byte[] result = digest.digest(message.getBytes());
        return toHex(result);
    }

}
