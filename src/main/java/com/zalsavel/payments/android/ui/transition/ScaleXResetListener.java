/*
 * Restores a view's scaleX, when the animation it listens to ends, to the value stored under the
 * scaleX tag, or to 1, the default scale, when that tag is unset.
 */
package com.zalsavel.payments.android.ui.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import kb.Tags;

public final class ScaleXResetListener extends AnimatorListenerAdapter {
    private final View view;

    public ScaleXResetListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        Float scaleX = (Float) view.getTag(Tags.scaleXTag);
        view.setScaleX(scaleX == null ? 1f : scaleX);
    }
}
