/*
 * Slides appearing views vertically into place. captureStartValues records translationY, and
 * onAppear treats it as the resting position and starts the view offset by slideDistance, set in
 * XML or through setSlideDistance. A listener restores the saved translation if the slide is
 * cancelled. Only appearance is handled here.
 */
package com.torlatro.sdk.feature.cardreader.ui.transition

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Px
import androidx.transition.TransitionValues
import androidx.transition.Visibility
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.SlideAttributes

class SlideIn : Visibility {
    /**
     * Pixels added to the resting translation to get the start position; 0 turns the animation
     * off.
     */
    @Px
    private var slideDistance: Float = 0f

    private fun createSlideAnimator(
        view: View,
        startY: Float,
        endY: Float
    ): Animator {
        // Saved before being overwritten, so SlideInCancelListener can put it back.
        view.setTag(IdResources.translation_y_tag, view.translationY)
        view.translationY = startY
        return ObjectAnimator.ofFloat(view, "translationY", startY, endY)
            .also { it.addListener(SlideInCancelListener(view)) }
    }

    constructor() : super()

    @SuppressLint("Recycle")
    constructor(
        context: Context, attr: AttributeSet
    ) : super(context, attr) {
        context.obtainStyledAttributes(attr, SlideAttributes.SlideIn).also {
            try {
                slideDistance = it.getDimension(SlideAttributes.SlideIn_slideDistance, 0f)
            } finally {
                it.recycle()
            }
        }
    }

    override fun onAppear(
        sceneRoot: ViewGroup,
        view: View,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        // Falls back to 0 without captured values. For example, resting 0 and slideDistance 48
        // animate translationY from 48 to 0.
        val endY =
            startValues?.values?.get(TRANSLATION_KEY) as Float? ?: 0f
        if (slideDistance == 0f || view == null) return null
        return createSlideAnimator(view, endY + slideDistance, endY)
    }

    override fun captureStartValues(transitionValues: TransitionValues) {
        super.captureStartValues(transitionValues)
        transitionValues.values.put(
            TRANSLATION_KEY,
            transitionValues.view.translationY
        )
    }

    fun setSlideDistance(@Px dy: Float) {
        slideDistance = dy
    }

    private companion object {
        private const val TRANSLATION_KEY = "zalsavel:transition:translation:value"
    }
}
