package res;

/**
 * Ids of the drawables these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class Drawables {
    public static final int cardIcon = com.cyridor.dispatch.R.drawable.card_icon;
    public static final int dateIcon = com.cyridor.dispatch.R.drawable.date_icon;
    public static final int receiptIcon = com.cyridor.dispatch.R.drawable.receipt_icon;
}
