/*
 * Divides a long by 1000 to give a fractional double.
 */
package app.format;

public class Seconds {
    public static double toSeconds(long ms) {
        return ((double) ms) / 1000.0d;
    }
}
