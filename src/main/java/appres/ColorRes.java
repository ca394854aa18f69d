/*
 * Holds three integer color resource ids as compile-time constants.
 */
package appres;

public final class ColorRes {
    public static final int colorFirst = 2131099908;
    public static final int colorSecond = 2131099913;
    public static final int colorThird = 2131099918;
}
