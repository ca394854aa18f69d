/*
 * On animation end, sets the view's scaleY back from its originalScaleY tag; the other three
 * callbacks do nothing.
 */
package com.zalsavel.ui.transitions

import android.animation.Animator
import android.view.View
import analytics.ViewIds

class ScaleYRestoreListener(private val view: View) : Animator.AnimatorListener {
    // Restores the scaleY stored before the transition started
    override fun onAnimationEnd(animation: Animator) {
        // A missing tag casts to null, so the scale falls back to 1F.
        view.scaleY = (view.getTag(ViewIds.originalScaleY) as Float?) ?: 1F
    }

    override fun onAnimationRepeat(animation: Animator) = Unit
    override fun onAnimationCancel(animation: Animator) = Unit
    override fun onAnimationStart(animation: Animator) = Unit
}
