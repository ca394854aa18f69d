/*
 * Animates a view's scaleX and scaleY between captured start and end values. Each capture method
 * stores either the view's current scale or one fixed XML scale used for both axes, under private
 * keys. createAnimator reads them back, and createScaleAnimator plays both axes together. It saves
 * the prior scales in view tags so that ScaleXResetListener and ScaleYResetListener restore them
 * on end.
 */
package com.torlatro.sdk.feature.cardreader.ui.transition

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.transition.Transition
import androidx.transition.TransitionValues
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.SlideAttributes

/**
 * [Transition] implementation that applies scale to [View]
 */
class Scale : Transition {

    /**
     * -1 means not set, so the view's own scale is captured instead; an XML scale of exactly -1 is
     * treated the same way.
     */
    private var startScale: Float = -1f
    private var endScale: Float = -1f

    private fun createScaleAnimator(
        view: View,
        startX: Float,
        endX: Float,
        startY: Float,
        endY: Float,
    ): Animator? {
        if (startX == endX && startY == endY) {
            // discarding completely identical scales
            return null
        }
        // Stores the scale the view had before the transition. For example, a view at 1.0 animated
        // from 0.5 to 0.8 returns to 1.0 when the animators end.
        view.setTag(IdResources.scale_x_tag, view.scaleX)
        view.setTag(IdResources.scale_y_tag, view.scaleY)
        // Applied at once, so the view shows the start scale before the animator runs.
        view.scaleX = startX
        view.scaleY = startY
        return AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", startX, endX)
                    .also { it.addListener(ScaleXResetListener(view)) },
                ObjectAnimator.ofFloat(view, "scaleY", startY, endY)
                    .also { it.addListener(ScaleYResetListener(view)) }
            )
        }
    }

    constructor() : super()

    @SuppressLint("Recycle")
    constructor(
        context: Context, attr: AttributeSet
    ) : super(context, attr) {
        context.obtainStyledAttributes(attr, SlideAttributes.Scale).also {
            try {
                startScale = it.getFloat(SlideAttributes.Scale_startScale, -1f)
                endScale = it.getFloat(SlideAttributes.Scale_endScale, -1f)
            } finally {
                it.recycle()
            }
        }
    }

    override fun captureStartValues(transitionValues: TransitionValues) {
        transitionValues.values.put(
            SCALE_X_KEY, if (startScale == -1f) transitionValues.view.scaleX else startScale
        )
        transitionValues.values.put(
            SCALE_Y_KEY,
            if (startScale == -1f) transitionValues.view.scaleY
            else startScale
        )
    }

    override fun captureEndValues(transitionValues: TransitionValues) {
        transitionValues.values.put(
            SCALE_X_KEY, if (endScale == -1f) transitionValues.view.scaleX else endScale
        )
        transitionValues.values.put(
            SCALE_Y_KEY,
            if (endScale == -1f) transitionValues.view.scaleY
            else endScale
        )
    }

    override fun createAnimator(
        sceneRoot: ViewGroup,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        // Without start values there is nothing to animate, and a missing key on either side also
        // yields null.
        if (startValues == null) {
            return null
        }
        val startX = startValues.values?.get(SCALE_X_KEY) as Float? ?: return null
        val startY = startValues.values?.get(SCALE_Y_KEY) as Float? ?: return null
        // When no end values exist, they are captured from the start view, giving endScale or its
        // current scale.
        val end = endValues ?: TransitionValues(startValues.view).also { captureEndValues(it) }
        val endX = end.values?.get(SCALE_X_KEY) as Float? ?: return null
        val endY = end.values?.get(SCALE_Y_KEY) as Float? ?: return null
        return createScaleAnimator(
            startValues.view,
            startX, endX, startY, endY
        )
    }

    companion object {
        private const val SCALE_X_KEY = "zalsavel:transition:scale:x"
        private const val SCALE_Y_KEY = "zalsavel:transition:scale:y"
    }
}
