package res;

/**
 * Ids of the colours these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class ColorResources {
    public static final int defaultText = com.cyridor.dispatch.R.color.activation_header_default_text;
    public static final int errorText = com.cyridor.dispatch.R.color.activation_header_error_text;
    public static final int linkText = com.cyridor.dispatch.R.color.linkText;
    public static final int progressColor = com.cyridor.dispatch.R.color.progressColor;
}
