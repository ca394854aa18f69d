package qrc;

/**
 * Ids of the flags these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class Bools {
    public static final int portrait_only = com.cyridor.dispatch.R.bool.portrait_only;
    public static final int show_pager_indicator = com.cyridor.dispatch.R.bool.show_pager_indicator;
}
