package cardreaderui;

/**
 * Ids of the theme attributes these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class AttrIds {
    public static final int totalAmountStyle = com.cyridor.dispatch.R.attr.totalAmountStyle;
}
