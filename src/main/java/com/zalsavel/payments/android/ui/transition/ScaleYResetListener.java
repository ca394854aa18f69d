/*
 * Restores a view's scaleY, when the animation it listens to ends, to the value stored under the
 * scaleY tag, or to 1, the default scale, when that tag is unset.
 */
package com.zalsavel.payments.android.ui.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import kb.Tags;

public final class ScaleYResetListener extends AnimatorListenerAdapter {
    private final View view;

    public ScaleYResetListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        Float scaleY = (Float) view.getTag(Tags.scaleYTag);
        view.setScaleY(scaleY == null ? 1f : scaleY);
    }
}
