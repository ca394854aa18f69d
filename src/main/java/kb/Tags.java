package kb;

/**
 * Ids of the view and fragment-container ids these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class Tags {
    public static final int scaleXTag = com.cyridor.dispatch.R.id.scaleXTag;
    public static final int scaleYTag = com.cyridor.dispatch.R.id.scaleYTag;
}
