package analytics;

/**
 * A class that holds the integer ids of the application's layouts.
 */
public final class LayoutIds {
    /**
     * Compile-time constants, so callers inline these values and must be recompiled whenever one
     * changes.
     */
    public static final int layoutIdA = 2130771980;
    public static final int layoutIdB = 2130771981;

    /** Names read by the code that have no literal id above: the app's generated ids. */
    public static final int fadeIn = com.cyridor.dispatch.R.anim.fade_in;
    public static final int slideIn = com.cyridor.dispatch.R.anim.slide_in;
}
