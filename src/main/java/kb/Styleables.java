package kb;

/**
 * Attribute arrays and the indices into them that these views and transitions read, under the
 * names they use. Each is the styleable aapt generates from src/main/res.
 */
public final class Styleables {
    public static final int[] ChangeBoundsByTarget = com.cyridor.dispatch.R.styleable.ChangeBoundsByTarget;
    public static final int ChangeBoundsByTarget_endTargetId = com.cyridor.dispatch.R.styleable.ChangeBoundsByTarget_endTargetId;
    public static final int ChangeBoundsByTarget_startTargetId = com.cyridor.dispatch.R.styleable.ChangeBoundsByTarget_startTargetId;
    public static final int[] Scale = com.cyridor.dispatch.R.styleable.Scale;
    public static final int Scale_endScale = com.cyridor.dispatch.R.styleable.Scale_endScale;
    public static final int Scale_startScale = com.cyridor.dispatch.R.styleable.Scale_startScale;
    public static final int[] SlideInOut = com.cyridor.dispatch.R.styleable.SlideInOut;
    public static final int SlideInOut_appearGravity = com.cyridor.dispatch.R.styleable.SlideInOut_appearGravity;
    public static final int SlideInOut_disappearGravity = com.cyridor.dispatch.R.styleable.SlideInOut_disappearGravity;
}
