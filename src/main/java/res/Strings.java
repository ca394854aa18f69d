package res;

/**
 * Ids of the strings these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class Strings {
    public static final int NOTIFICATION_TEXT = com.cyridor.dispatch.R.string.NOTIFICATION_TEXT;
    public static final int NOTIFICATION_TITLE = com.cyridor.dispatch.R.string.NOTIFICATION_TITLE;
    public static final int am32Name = com.cyridor.dispatch.R.string.am32Name;
    public static final int amountDescription = com.cyridor.dispatch.R.string.amountDescription;
    public static final int bluetoothDisabled = com.cyridor.dispatch.R.string.bluetoothDisabled;
    public static final int cardTitle = com.cyridor.dispatch.R.string.cardTitle;
    public static final int centrodyneName = com.cyridor.dispatch.R.string.centrodyneName;
    public static final int confirmRefund = com.cyridor.dispatch.R.string.confirmRefund;
    public static final int connectionTimeout = com.cyridor.dispatch.R.string.connectionTimeout;
    public static final int dateTitle = com.cyridor.dispatch.R.string.dateTitle;
    public static final int receiptTitle = com.cyridor.dispatch.R.string.receiptTitle;
    public static final int refunding = com.cyridor.dispatch.R.string.refunding;
}
