package cardreader.ui.impl;

/**
 * Ids of the strings these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class CardReaderStringResources {
    public static final int customTip = com.cyridor.dispatch.R.string.customTip;
    public static final int institutionNameAndReaderModel = com.cyridor.dispatch.R.string.institutionNameAndReaderModel;
    public static final int predefinedTip = com.cyridor.dispatch.R.string.predefinedTip;
    public static final int tipping = com.cyridor.dispatch.R.string.tipping;
}
