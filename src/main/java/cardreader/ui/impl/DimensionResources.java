package cardreader.ui.impl;

/**
 * Ids of the dimensions these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class DimensionResources {
    public static final int c = com.cyridor.dispatch.R.dimen.payment_summary_footer_margin;
}
