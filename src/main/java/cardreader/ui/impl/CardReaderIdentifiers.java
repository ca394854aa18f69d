package cardreader.ui.impl;

/**
 * Ids of the view and fragment-container ids these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class CardReaderIdentifiers {
    public static final int accept = com.cyridor.dispatch.R.id.accept;
    public static final int acceptText = com.cyridor.dispatch.R.id.acceptText;
    public static final int content = com.cyridor.dispatch.R.id.content;
    public static final int customTip = com.cyridor.dispatch.R.id.customTip;
    public static final int customTipNavView = com.cyridor.dispatch.R.id.customTipNavView;
    public static final int errorPlaceholder = com.cyridor.dispatch.R.id.errorPlaceholder;
    public static final int image = com.cyridor.dispatch.R.id.image;
    public static final int predefinedTip = com.cyridor.dispatch.R.id.predefinedTip;
    public static final int predefinedTipNavView = com.cyridor.dispatch.R.id.predefinedTipNavView;
    public static final int progress = com.cyridor.dispatch.R.id.progress;
    public static final int refundTip = com.cyridor.dispatch.R.id.refundTip;
    public static final int refundTippingSwitch = com.cyridor.dispatch.R.id.refundTippingSwitch;
    public static final int tippingSettings = com.cyridor.dispatch.R.id.tippingSettings;
}
