/*
 * Attached to a scaleY animator; on every repeat of that animator it adds one more
 * ScaleYRestoreListener for the same view, while all other callbacks do nothing.
 */
package com.zalsavel.ui.transitions

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View

class ScaleYRepeatListener(private val animator: ObjectAnimator, private val view: View) :
        Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {
        animator.addListener(ScaleYRestoreListener(view))
    }

    override fun onAnimationEnd(animation: Animator) = Unit
    override fun onAnimationCancel(animation: Animator) = Unit
    override fun onAnimationStart(animation: Animator) = Unit
}
