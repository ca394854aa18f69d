package analytics;

/**
 * Ids of the dimensions these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class Dimens {
    public static final int dividerHeight = com.cyridor.dispatch.R.dimen.dividerHeight;
    public static final int spinnerStrokeWidth = com.cyridor.dispatch.R.dimen.spinnerStrokeWidth;
}
