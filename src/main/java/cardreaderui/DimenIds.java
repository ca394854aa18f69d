package cardreaderui;

/**
 * Ids of the dimensions these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class DimenIds {
    public static final int amountTopMargin = com.cyridor.dispatch.R.dimen.amountTopMargin;
}
