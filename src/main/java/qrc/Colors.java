package qrc;

/**
 * Ids of the colours these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class Colors {
    public static final int activation_link = com.cyridor.dispatch.R.color.activation_link;
}
