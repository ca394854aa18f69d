package analytics;

/**
 * Layout ids under the names the payment status screens use. Each is the layout aapt generates
 * from src/main/res/layout.
 */
public final class Layouts {
    public static final int optionListFragment = com.cyridor.dispatch.R.layout.option_list_fragment;
    public static final int processingFragment = com.cyridor.dispatch.R.layout.processing_fragment;

    private Layouts() {
    }
}
