package res;

/**
 * Ids of the styles and themes these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class DialogThemes {
    public static final int ACTIVITY_THEME = com.cyridor.dispatch.R.style.ACTIVITY_THEME;
    public static final int DIALOG_THEME = com.cyridor.dispatch.R.style.DIALOG_THEME;
}
