package cardreader.ui.impl;

/**
 * Ids of the theme attributes these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class AttributeResources {
    public static final int errorIcon = com.cyridor.dispatch.R.attr.errorIcon;
    public static final int paymentAnimation = com.cyridor.dispatch.R.attr.paymentAnimation;
    public static final int totalAmountStyle = com.cyridor.dispatch.R.attr.totalAmountStyle;
    public static final int tryAnotherCardIcon = com.cyridor.dispatch.R.attr.tryAnotherCardIcon;
}
