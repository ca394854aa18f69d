package pm;

/**
 * Ids of the strings these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class StringRes {
    public static final int addButtonLabel = com.cyridor.dispatch.R.string.addButtonLabel;
    public static final int addLabel = com.cyridor.dispatch.R.string.addLabel;
    public static final int backLabel = com.cyridor.dispatch.R.string.backLabel;
    public static final int doubleZeroLabel = com.cyridor.dispatch.R.string.doubleZeroLabel;
}
