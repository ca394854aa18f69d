/*
 * Computes the SHA-256 digest of a file's contents by streaming it in 1024-byte chunks, and
 * returns the digest as lowercase hex.
 */
package app.serialize;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileHasher {
    static public String sha256Hex(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] dataBytes = new byte[1024];
            int nread = 0;
            while ((nread = fis.read(dataBytes)) != -1) {
                // Only the nread bytes actually read are hashed, so a short last chunk brings in
                // no stale buffer data.
                md.update(dataBytes, 0, nread);
            }
        }
        byte[] mdbytes = md.digest();

        //convert the bytes to hex format
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < mdbytes.length; i++) {
            // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, giving
            // two zero-padded digits per byte, e.g. 0x0a becomes "10a" and then "0a".
            sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }
}
