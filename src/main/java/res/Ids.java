package res;

/**
 * Ids of the view and fragment-container ids these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class Ids {
    public static final int amount = com.cyridor.dispatch.R.id.amount;
    public static final int amountDesc = com.cyridor.dispatch.R.id.amountDesc;
    public static final int cardInfoContainer = com.cyridor.dispatch.R.id.cardInfoContainer;
    public static final int confirmRefundButton = com.cyridor.dispatch.R.id.confirmRefundButton;
    public static final int dateInfoContainer = com.cyridor.dispatch.R.id.dateInfoContainer;
    public static final int leadingIcon = com.cyridor.dispatch.R.id.leadingIcon;
    public static final int receiptInfoContainer = com.cyridor.dispatch.R.id.receiptInfoContainer;
    public static final int taxAmount = com.cyridor.dispatch.R.id.taxAmount;
    public static final int taxDesc = com.cyridor.dispatch.R.id.taxDesc;
    public static final int title = com.cyridor.dispatch.R.id.title;
    public static final int toolbar = com.cyridor.dispatch.R.id.toolbar;
    public static final int trailingIcon = com.cyridor.dispatch.R.id.trailingIcon;
    public static final int value = com.cyridor.dispatch.R.id.value;
}
