package cardreader.ui.impl;

/**
 * Ids of the theme attributes these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class AttrResources {
    public static final int e = com.cyridor.dispatch.R.attr.processingIconAnimation;
    public static final int g = com.cyridor.dispatch.R.attr.paymentSummaryAnimationTint;
    public static final int j = com.cyridor.dispatch.R.attr.paymentSummaryAmountStyle;
}
