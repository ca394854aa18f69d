package cardreader.ui.impl;

/**
 * Ids of the integers these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class IntegerIds {
    public static final int fadeDuration = com.cyridor.dispatch.R.integer.fadeDuration;
}
