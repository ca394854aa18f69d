/*
 * Holds three literal int ids that readers copy in at compile time.
 */
package analytics;

public final class MenuIds {
    public static final int menuIdA = 2131034117;
    public static final int menuIdB = 2131034130;
    public static final int menuIdC = 2131034136;
}
