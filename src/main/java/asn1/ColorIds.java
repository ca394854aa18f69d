package asn1;

/**
 * Ids of the colours these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class ColorIds {
    public static final int resourceId = com.cyridor.dispatch.R.color.update_notification_color;
}
