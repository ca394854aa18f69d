/*
 * Holds one literal int id that readers copy in at compile time.
 */
package analytics;

public final class RawIds {
    public static final int rawIdA = 2131492867;
}
