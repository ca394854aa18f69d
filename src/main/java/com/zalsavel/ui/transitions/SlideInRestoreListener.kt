/*
 * Puts a view's translationY back when its animation is cancelled; end, repeat and start do
 * nothing.
 */
package com.zalsavel.ui.transitions

import android.animation.Animator
import android.view.View
import analytics.ViewIds

class SlideInRestoreListener(private val view: View) : Animator.AnimatorListener {
        // Restores the translationY stored before the transition started
        override fun onAnimationCancel(animation: Animator) {
                // The cast has no null fallback, so the originalTranslationY tag must already hold
                // a Float, as createSlideAnimator sets it.
                view.translationY = view.getTag(ViewIds.originalTranslationY) as Float
        }

        override fun onAnimationRepeat(animation: Animator) = Unit
        override fun onAnimationEnd(animation: Animator) = Unit
        override fun onAnimationStart(animation: Animator) = Unit
}
