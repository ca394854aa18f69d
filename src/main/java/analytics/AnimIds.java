/*
 * Holds one literal int id that readers copy in at compile time.
 */
package analytics;

public final class AnimIds {
    public static final int animIdA = 2130969844;
}
