package res;

/**
 * Layouts the older SDK screens inflate, under the names they use. Each is the id aapt generates
 * for the layout in src/main/res.
 */
public final class Layouts {
    public static final int refundsActivity = com.cyridor.dispatch.R.layout.refunds_activity;

    private Layouts() {
    }
}
