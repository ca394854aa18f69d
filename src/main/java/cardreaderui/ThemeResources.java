package cardreaderui;

/**
 * Ids of the styles and themes these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class ThemeResources {
    public static final int confirmDialog = com.cyridor.dispatch.R.style.confirmDialog;
    public static final int highContrastBlackOnWhite = com.cyridor.dispatch.R.style.highContrastBlackOnWhite;
    public static final int highContrastBlackOnYellow = com.cyridor.dispatch.R.style.highContrastBlackOnYellow;
    public static final int highContrastWhiteOnBlack = com.cyridor.dispatch.R.style.highContrastWhiteOnBlack;
    public static final int highContrastWhiteOnBlue = com.cyridor.dispatch.R.style.highContrastWhiteOnBlue;
    public static final int lightActivity = com.cyridor.dispatch.R.style.lightActivity;
}
