package d9;

/**
 * Ids of the view and fragment-container ids these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class Ids {
    public static final int actionButton = com.cyridor.dispatch.R.id.actionButton;
    public static final int message = com.cyridor.dispatch.R.id.message;
    public static final int progress = com.cyridor.dispatch.R.id.progress;
    public static final int title = com.cyridor.dispatch.R.id.title;
    public static final int toggle = com.cyridor.dispatch.R.id.toggle;
}
