/*
 * Hashes text to the decimal string of its hashCode; null input throws.
 */
package app.hash;

public class HashCodeStringHasher implements StringHasher {
    @Override
    public String hash(String clearText) {
        return String.valueOf(clearText.hashCode());
    }
}
