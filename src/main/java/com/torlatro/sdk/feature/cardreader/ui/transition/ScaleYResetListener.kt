/*
 * On animation end, sets scaleY back to the Float saved in the tag by Scale, or to 1 when the tag
 * is null.
 */
package com.torlatro.sdk.feature.cardreader.ui.transition

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import cardreader.ui.impl.IdResources

class ScaleYResetListener(private val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.scaleY = view.getTag(IdResources.scale_y_tag) as Float? ?: 1f
    }
}
