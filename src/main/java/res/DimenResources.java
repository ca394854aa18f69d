package res;

/**
 * Ids of the dimensions these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class DimenResources {
    public static final int peekHeight = com.cyridor.dispatch.R.dimen.peekHeight;
    public static final int progressStrokeWidth = com.cyridor.dispatch.R.dimen.progressStrokeWidth;
}
