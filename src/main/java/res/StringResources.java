package res;

/**
 * Ids of the strings these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class StringResources {
    public static final int loadingContentDescription = com.cyridor.dispatch.R.string.loadingContentDescription;
    public static final int totalAmountContentDescription = com.cyridor.dispatch.R.string.totalAmountContentDescription;
}
