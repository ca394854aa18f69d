package analytics;

/**
 * Ids of the colours these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class ColorIds {
    public static final int messageIconDefault = com.cyridor.dispatch.R.color.messageIconDefault;
    public static final int messageIconError = com.cyridor.dispatch.R.color.messageIconError;
    public static final int messageIconInfo = com.cyridor.dispatch.R.color.messageIconInfo;
    public static final int messageIconSuccess = com.cyridor.dispatch.R.color.messageIconSuccess;
    public static final int messageIconWarning = com.cyridor.dispatch.R.color.messageIconWarning;
}
