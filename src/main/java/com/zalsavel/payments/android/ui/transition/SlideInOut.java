/*
 * Slides views in from one edge and out toward another by setting the Slide edge just before each
 * appear or disappear animation is built. Both edges come from XML as integers 0 to 3, mapped to
 * start, end, top and bottom.
 */
package com.zalsavel.payments.android.ui.transition;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.transition.Slide;
import androidx.transition.TransitionValues;

import kb.Styleables;

/**
 * A transition that will slide out the view based on one gravity and will slide it in again from
 * another gravity.
 *
 * Example:
 *
 * {@code
 *     <SlideInOut
 *         xmlns:app="http://schemas.android.com/apk/res-auto"
 *         app:appearGravity="bottom"
 *         app:disappearGravity="bottom"/>
 * }
 */
public final class SlideInOut extends Slide {
    /**
     * Bottom holds only with the no-argument constructor. The XML constructor replaces both
     * fields, and a missing attribute reads as 0, which maps to START.
     */
    private int appearGravity = Gravity.BOTTOM;
    private int disappearGravity = Gravity.BOTTOM;

    public SlideInOut() {}

    @Override
    public Animator onAppear(ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues) {
        // The slide edge is a single setting on this Slide, so it is set right before each
        // delegation to make the appear and disappear paths use their own edge.
        setSlideEdge(appearGravity);
        return super.onAppear(sceneRoot, view, startValues, endValues);
    }

    @Override
    public Animator onDisappear(ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues) {
        setSlideEdge(disappearGravity);
        return super.onDisappear(sceneRoot, view, startValues, endValues);
    }

    public SlideInOut(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.SlideInOut);
        try {
            appearGravity = toGravity(a.getInteger(Styleables.SlideInOut_appearGravity, 0));
            disappearGravity = toGravity(a.getInteger(Styleables.SlideInOut_disappearGravity, 0));
        } finally {
            a.recycle();
        }
    }

    private int toGravity(int value) {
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
        // Any value outside 0 to 3 fails here, while the transition is being built from XML.
        throw new AssertionError("Unknown value " + value);
    }
}
