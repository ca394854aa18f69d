/*
 * Every field holds the id of the R.style resource with its own name; for example, defaultTheme is
 * R.style.defaultTheme. Nothing here reads a style's attributes. Those are resolved only when a
 * view or context applies the id.
 */
package analytics;

/**
 * Ids of the styles and themes these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class StyleRes {
    public static final int bottomSheetAnimation = com.cyridor.dispatch.R.style.bottomSheetAnimation;
    public static final int defaultTheme = com.cyridor.dispatch.R.style.defaultTheme;
    /**
     * The phone and tablet dialog animations are two separate ids, so the caller has to pick one;
     * nothing here chooses between them.
     */
    public static final int dialog_animation_phone = com.cyridor.dispatch.R.style.dialog_animation_phone;
    public static final int dialog_animation_tablet = com.cyridor.dispatch.R.style.dialog_animation_tablet;
    public static final int helperDefault = com.cyridor.dispatch.R.style.helperDefault;
    public static final int helperSuccess = com.cyridor.dispatch.R.style.helperSuccess;
    public static final int hintDefault = com.cyridor.dispatch.R.style.hintDefault;
    public static final int hintSuccess = com.cyridor.dispatch.R.style.hintSuccess;
    public static final int lilac = com.cyridor.dispatch.R.style.lilac;
    public static final int magnetic = com.cyridor.dispatch.R.style.magnetic;
    public static final int mint = com.cyridor.dispatch.R.style.mint;
    public static final int ottoTextFieldDefault = com.cyridor.dispatch.R.style.ottoTextFieldDefault;
    public static final int salmon = com.cyridor.dispatch.R.style.salmon;
    public static final int turmeric = com.cyridor.dispatch.R.style.turmeric;
}
