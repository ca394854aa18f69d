package nl;

/**
 * Ids of the animations these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class AnimResources {
    public static final int bottomSheetEnter = com.cyridor.dispatch.R.anim.bottom_sheet_enter;
}
