/*
 * Holds two fixed three-element integer arrays of attribute ids, plus two index constants, zero
 * and one, for picking entries from them.
 */
package appres;

public final class AttrIds {
    public static final int oneIndex = 1;
    public static final int[] firstAttrs;
    public static final int[] secondAttrs;
    public static final int zeroIndex = 0;

    static {
        firstAttrs = new int[]{2130968832, 2130969361, 2130969362};
        secondAttrs = new int[]{2130968765, 2130969043, 2130969848};
    }
}
