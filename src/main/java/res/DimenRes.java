package res;

/**
 * Ids of the dimensions these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class DimenRes {
    public static final int percentage_text_size = com.cyridor.dispatch.R.dimen.percentage_text_size;
    public static final int placeholder_text_size = com.cyridor.dispatch.R.dimen.placeholder_text_size;
    public static final int secondary_text_size = com.cyridor.dispatch.R.dimen.secondary_text_size;
}
