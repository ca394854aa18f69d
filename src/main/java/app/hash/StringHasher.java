/*
 * Contract for turning a string into a hashed string form.
 */
package app.hash;

public interface StringHasher {
    String hash(String clearText);
}
