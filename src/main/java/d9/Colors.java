package d9;

/**
 * Ids of the colours these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class Colors {
    public static final int defaultText = com.cyridor.dispatch.R.color.activation_header_default_text;
    public static final int errorText = com.cyridor.dispatch.R.color.activation_header_error_text;
    public static final int highlightText = com.cyridor.dispatch.R.color.highlightText;
}
