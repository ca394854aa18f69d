package res;

/**
 * Ids of the animations these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class AnimResources {
    public static final int infoEnter = com.cyridor.dispatch.R.anim.info_enter;
    public static final int infoExit = com.cyridor.dispatch.R.anim.info_exit;
    public static final int infoPopEnter = com.cyridor.dispatch.R.anim.info_pop_enter;
    public static final int infoPopExit = com.cyridor.dispatch.R.anim.info_pop_exit;
}
