/*
 * On animation end, sets scaleX back to the Float saved in the tag by Scale, or to 1 when the tag
 * is null.
 */
package com.torlatro.sdk.feature.cardreader.ui.transition

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import cardreader.ui.impl.IdResources

class ScaleXResetListener(private val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.scaleX = view.getTag(IdResources.scale_x_tag) as Float? ?: 1f
    }
}
