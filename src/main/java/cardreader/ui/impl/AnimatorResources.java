package cardreader.ui.impl;

/**
 * Ids of the animators these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class AnimatorResources {
    public static final int readerAnimator = com.cyridor.dispatch.R.animator.reader_animator;
    public static final int readerConfirm = com.cyridor.dispatch.R.animator.reader_confirm;
    public static final int readerOverlay = com.cyridor.dispatch.R.animator.reader_overlay;
}
