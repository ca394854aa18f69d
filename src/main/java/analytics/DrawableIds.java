package analytics;

/**
 * drawableIdB through drawableIdD are consecutive, 2130837539 to 2130837541, while drawableIdA
 * stands apart.
 */
public final class DrawableIds {
    public static final int drawableIdA = 2130837504;
    public static final int drawableIdB = 2130837539;
    public static final int drawableIdC = 2130837540;
    public static final int drawableIdD = 2130837541;
}
