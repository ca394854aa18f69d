/*
 * Animates a view's scaleX and scaleY between two configured factors, with -1 meaning the view's
 * current scale on that side. The capture methods store the chosen numbers under two string keys.
 * createAnimator reads all four back and returns null if any is missing, then createScaleAnimator
 * plays both axes together. The scale the view had before the animation is kept in view tags and
 * restored by the two reset listeners as each axis ends, so the view finishes at its original
 * scale rather than the end factor.
 */
package com.zalsavel.payments.android.ui.transition;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.transition.Transition;
import androidx.transition.TransitionValues;

import java.util.Map;

import kb.Styleables;
import kb.Tags;

/**
 * A transitions that will scaleX and scaleY when animating.
 *
 * Example:
 *
 * {@code
 *     <Scale
 *         xmlns:app="http://schemas.android.com/apk/res-auto"
 *         app:startScale="0.5"
 *         app:endScale="1.5"/>
 * }
 */
public final class Scale extends Transition {
    /**
     * -1 is the sentinel for "use the view's own scale", so a factor of exactly -1 is read as that
     * sentinel.
     */
    private float endScale = -1.0f;
    private float startScale = -1.0f;

    public Scale() {}

    public Scale(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.Scale);
        try {
            endScale = a.getFloat(Styleables.Scale_endScale, -1.0f);
            startScale = a.getFloat(Styleables.Scale_startScale, -1.0f);
        } finally {
            a.recycle();
        }
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        Map<String, Object> map = transitionValues.values;
        // Both axes get the same configured factor. Example: startScale 0.5 on a view at scale 1
        // stores 0.5 for x and y, while startScale -1 stores 1 and 1.
        map.put("zalsavel:transition:scale:x", startScale == -1.0f
                ? transitionValues.view.getScaleX()
                : startScale);
        Map<String, Object> map1 = transitionValues.values;
        map1.put("zalsavel:transition:scale:y", startScale == -1.0f
                ? transitionValues.view.getScaleY()
                : startScale);
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        Map<String, Object> map = transitionValues.values;
        map.put("zalsavel:transition:scale:x", endScale == -1.0f
                ? transitionValues.view.getScaleX()
                : endScale);
        Map<String, Object> map1 = transitionValues.values;
        map1.put("zalsavel:transition:scale:y", endScale == -1.0f
                ? transitionValues.view.getScaleY()
                : endScale);
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        if (startValues == null) return null;

        Float startX = startValues.values == null
                ? null
                : (Float) startValues.values.get("zalsavel:transition:scale:x");
        if (startX == null) return null;

        Float startY = startValues.values == null
                ? null
                : (Float) startValues.values.get("zalsavel:transition:scale:y");
        if (startY == null) return null;

        // For a view with no end scene, the end values are built with captureStartValues on the
        // start view. So when startScale is set, the end equals the start and createScaleAnimator
        // returns null.
        if (endValues == null) {
            endValues = new TransitionValues(startValues.view);
            captureStartValues(endValues);
        }

        Float endX = endValues.values == null
                ? null
                : (Float) endValues.values.get("zalsavel:transition:scale:x");
        if (endX == null) return null;

        Float endY = endValues.values == null
                ? null
                : (Float) endValues.values.get("zalsavel:transition:scale:y");
        if (endY == null) return null;

        return createScaleAnimator(endValues.view, startX, endX, startY, endY);
    }

    private Animator createScaleAnimator(View view, float startX, float endX, float startY, float endY) {
        // Identical start and end on both axes would animate nothing, so no animator is made and
        // no tags are written.
        if (startX == endX && startY == endY) {
            return null;
        }

        // Saved before the start scale is applied, so the tags hold the scale the view had on
        // entry.
        view.setTag(Tags.scaleXTag, view.getScaleX());
        view.setTag(Tags.scaleYTag, view.getScaleY());

        // Applied at once so the view shows the start scale right away instead of only once the
        // animator runs.
        view.setScaleX(startX);
        view.setScaleY(startY);

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", startX, endX);
        // Example: a view at scale 1 animated from 0.5 to 1.5 grows to 1.5, then each listener
        // resets its axis to 1 when its animator ends.
        scaleXAnimator.addListener(new ScaleXResetListener(view));

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", startY, endY);
        scaleYAnimator.addListener(new ScaleYResetListener(view));

        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleXAnimator, scaleYAnimator);
        return set;
    }
}
