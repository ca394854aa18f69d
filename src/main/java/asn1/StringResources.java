package asn1;

/**
 * Ids of the strings these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class StringResources {
    public static final int channelName = com.cyridor.dispatch.R.string.channelName;
    public static final int completedText = com.cyridor.dispatch.R.string.completedText;
    public static final int completedTitle = com.cyridor.dispatch.R.string.completedTitle;
    public static final int indeterminateText = com.cyridor.dispatch.R.string.indeterminateText;
    public static final int progressText = com.cyridor.dispatch.R.string.progressText;
    public static final int progressTitle = com.cyridor.dispatch.R.string.progressTitle;
}
