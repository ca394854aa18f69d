/*
 * A slide transition that can use one edge for views entering and another for views leaving. It
 * sets the Slide edge just before each appear or disappear animation is built. The XML constructor
 * reads both edges as small integers from styled attributes and maps them to Gravity values.
 */
package com.torlatro.sdk.feature.cardreader.ui.transition;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.transition.Slide;
import androidx.transition.TransitionValues;

import cardreader.ui.impl.SlideAttributes;

public final class SlideInOut extends Slide {

    public int inGravity = Gravity.BOTTOM;
    public int outGravity = Gravity.BOTTOM;

    public SlideInOut() {
        super();
    }

    @Override
    public Animator onAppear(ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues) {
        // The edge is shared Slide state, so each call sets it again before building the animator.
        setSlideEdge(inGravity);
        return super.onAppear(sceneRoot, view, startValues, endValues);
    }

    @Override
    public Animator onDisappear(ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues) {
        setSlideEdge(outGravity);
        return super.onDisappear(sceneRoot, view, startValues, endValues);
    }

    /**
     * Any value outside 0 to 3 throws an AssertionError, which aborts construction from XML.
     */
    public final int toGravity(int value) {
        switch (value) {
            case 0:
                return Gravity.START;
            case 1:
                return Gravity.END;
            case 2:
                return Gravity.TOP;
            case 3:
                return Gravity.BOTTOM;
        }
        throw new AssertionError("Unknown value " + value);
    }

    public SlideInOut(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                SlideAttributes.SLIDE_IN_OUT);
        try {
            // A missing attribute defaults to 0, that is START, replacing the BOTTOM set by the
            // field initializers; only the no-argument constructor keeps BOTTOM.
            inGravity = toGravity(a.getInteger(SlideAttributes.SLIDE_IN_OUT_IN, 0));
            outGravity = toGravity(a.getInteger(SlideAttributes.SLIDE_IN_OUT_OUT, 0));
        } finally {
            // Recycled in finally so the TypedArray is released even when toGravity throws.
            a.recycle();
        }
    }
}
