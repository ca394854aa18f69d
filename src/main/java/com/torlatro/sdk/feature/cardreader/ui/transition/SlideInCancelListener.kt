/*
 * On cancellation, puts back the translationY that SlideIn saved in the view's tag before starting
 * its slide.
 */
package com.torlatro.sdk.feature.cardreader.ui.transition

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import cardreader.ui.impl.IdResources

class SlideInCancelListener(private val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator) {
        view.translationY = view.getTag(IdResources.translation_y_tag) as Float
    }
}
