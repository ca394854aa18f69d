/*
 * Runs a ChangeBounds animation on a view using bounds measured from another view, found by
 * resource id among the view's containers. Each capture step searches for the configured id. When
 * a view is found, ChangeBounds records its values and they are copied into the captured view's
 * own map, so the original view animates from or to the target's bounds. An id of -1 skips the
 * search for that side, and plain ChangeBounds capture applies. When a view has no end values,
 * createAnimator builds them from the start target instead.
 */
package com.zalsavel.payments.android.ui.transition;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.transition.ChangeBounds;
import androidx.transition.TransitionValues;

import java.util.Map;

import kb.Styleables;

/**
 * A transition that will alter the animation target to one of the argument targets.
 *
 * Example:
 *
 * {@code
 *     <ChangeBoundsByTarget
 *         xmlns:app="http://schemas.android.com/apk/res-auto"
 *         app:startTargetId="@id/someTargetId"
 *         app:endTargetId="@id/someTargetId"/>
 * }
 */
public final class ChangeBoundsByTarget extends ChangeBounds {
    /**
     * Both ids stay -1 with the no-argument constructor, and the capture methods treat -1 as "no
     * target for this side".
     */
    private int endTargetId = -1;
    private int startTargetId = -1;

    public ChangeBoundsByTarget() {}

    @SuppressLint("NewApi")
    public ChangeBoundsByTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A missing attribute falls back to -1 through getResourceId's default. Recycling in
        // finally returns the TypedArray even if reading throws.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.ChangeBoundsByTarget);
        try {
            endTargetId = a.getResourceId(Styleables.ChangeBoundsByTarget_endTargetId, -1);
            startTargetId = a.getResourceId(Styleables.ChangeBoundsByTarget_startTargetId, -1);
        } finally {
            a.recycle();
        }
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        TransitionValues targetValues = null;
        if (startTargetId != -1) {
            targetValues = findAncestorValues(startTargetId, transitionValues.view);
        }

        // Copying entry by entry keeps the transition tied to the original view while its recorded
        // values come from the target. Keys the original map already holds are overwritten.
        if (targetValues != null) {
            super.captureStartValues(targetValues);
            for (Map.Entry<String, Object> entry : targetValues.values.entrySet()) {
                String context = entry.getKey();
                Object value = entry.getValue();
                Map<String, Object> map = transitionValues.values;
                if (map != null) map.put(context, value);
            }
        } else {
            super.captureStartValues(transitionValues);
        }
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        TransitionValues targetValues = null;
        if (endTargetId != -1) {
            targetValues = findAncestorValues(endTargetId, transitionValues.view);
        }

        if (targetValues != null) {
            super.captureEndValues(targetValues);
            for (Map.Entry<String, Object> entry : targetValues.values.entrySet()) {
                String context = entry.getKey();
                Object value = entry.getValue();
                Map<String, Object> map = transitionValues.values;
                if (map != null) map.put(context, value);
            }
        } else {
            super.captureEndValues(transitionValues);
        }
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        if (endValues == null) {
            // A null end means the view has no end scene. The start target is looked up from the
            // start view and captured with the start capture, so the view animates toward that
            // target's current bounds. With no start view the search returns null and no animator
            // is made.
            endValues = findAncestorValues(startTargetId, startValues == null ? null : startValues.view);
            if (endValues == null) return null;

            super.captureStartValues(endValues);

            // The view is switched back to the start view so ChangeBounds animates the original
            // view rather than the target.
            endValues.view = startValues == null ? null : startValues.view;
        }

        return super.createAnimator(sceneRoot, startValues, endValues);
    }

    // Walks up the ancestors of the view and returns values for the first view found with the id.
    private TransitionValues findAncestorValues(int id, View targetView) {
        // The search starts at the parent, and findViewById at each level scans that container's
        // whole subtree. The match can therefore be the view itself, a sibling or a cousin, taken
        // from the nearest container that holds the id.
        ViewParent parent = targetView == null ? null : targetView.getParent();
        if (!(parent instanceof ViewGroup)) return null;
        ViewGroup targetContainer = (ViewGroup) parent;

        while (targetContainer != null) {
            View fragmentView = targetContainer.findViewById(id);
            if (fragmentView != null) {
                // The returned values map starts empty; the callers fill it by a capture call.
                return new TransitionValues(fragmentView);
            }

            ViewParent viewParent = targetContainer.getParent();
            targetContainer = (viewParent instanceof ViewGroup) ? (ViewGroup) viewParent : null;
        }

        return null;
    }
}
