package res;

/**
 * Ids of the drawables these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class DrawableResources {
    public static final int toolbarActions = com.cyridor.dispatch.R.menu.toolbar_actions;
}
