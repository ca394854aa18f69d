package res;

/**
 * Layouts the older card payment screen inflates, under the names it uses. Each is the id aapt
 * generates for the layout in src/main/res.
 */
public final class LayoutIds {
    public static final int ACTIVITY_CARD_PAYMENT = com.cyridor.dispatch.R.layout.card_payment_activity;

    private LayoutIds() {
    }
}
