package qrc;

/**
 * Ids of the strings these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class Strings {
    public static final int pager_indicator_content_description = com.cyridor.dispatch.R.string.pager_indicator_content_description;
    public static final int pager_indicator_text = com.cyridor.dispatch.R.string.pager_indicator_text;
}
