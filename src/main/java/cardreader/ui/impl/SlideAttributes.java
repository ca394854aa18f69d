/*
 * Gives the generated styleable arrays and indices fixed names for the view and transition code:
 * each int[] is the attribute set a TypedArray is read with, and each int is a position in one
 * array. An index is only valid with its own array.
 */
package cardreader.ui.impl;

/**
 * Attribute arrays and the indices into them that these views and transitions read, under the
 * names they use. Each is the styleable aapt generates from src/main/res.
 */
public final class SlideAttributes {
    public static final int[] ChangeBoundsByTarget = com.cyridor.dispatch.R.styleable.ChangeBoundsByTarget;
    public static final int ChangeBoundsByTarget_endTargetId = com.cyridor.dispatch.R.styleable.ChangeBoundsByTarget_endTargetId;
    public static final int ChangeBoundsByTarget_startTargetId = com.cyridor.dispatch.R.styleable.ChangeBoundsByTarget_startTargetId;
    /**
     * END_PERCENT and START_PERCENT are positions in Styleable (ChangeGuideLinePercent), not in
     * any array declared above them.
     */
    public static final int END_PERCENT = com.cyridor.dispatch.R.styleable.ChangeGuideLinePercent_endPercent;
    public static final int[] SLIDE_IN_OUT = com.cyridor.dispatch.R.styleable.SlideInOut;
    /**
     * IN and OUT index SLIDE_IN_OUT, reading its appear and disappear gravity.
     */
    public static final int SLIDE_IN_OUT_IN = com.cyridor.dispatch.R.styleable.SlideInOut_appearGravity;
    public static final int SLIDE_IN_OUT_OUT = com.cyridor.dispatch.R.styleable.SlideInOut_disappearGravity;
    public static final int START_PERCENT = com.cyridor.dispatch.R.styleable.ChangeGuideLinePercent_startPercent;
    public static final int[] Scale = com.cyridor.dispatch.R.styleable.Scale;
    public static final int Scale_endScale = com.cyridor.dispatch.R.styleable.Scale_endScale;
    public static final int Scale_startScale = com.cyridor.dispatch.R.styleable.Scale_startScale;
    public static final int[] SlideIn = com.cyridor.dispatch.R.styleable.SlideIn;
    public static final int SlideIn_slideDistance = com.cyridor.dispatch.R.styleable.SlideIn_slideDistance;
    public static final int[] Styleable = com.cyridor.dispatch.R.styleable.ChangeGuideLinePercent;
}
