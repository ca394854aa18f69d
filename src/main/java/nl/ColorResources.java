package nl;

/**
 * Ids of the colours these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class ColorResources {
    public static final int linkColor = com.cyridor.dispatch.R.color.linkColor;
}
