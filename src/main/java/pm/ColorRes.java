package pm;

/**
 * Ids of the colours and theme attributes these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class ColorRes {
    public static final int highContrast = com.cyridor.dispatch.R.attr.highContrast;
    public static final int primaryTint = com.cyridor.dispatch.R.color.primaryTint;
    public static final int secondaryTint = com.cyridor.dispatch.R.color.secondaryTint;
}
