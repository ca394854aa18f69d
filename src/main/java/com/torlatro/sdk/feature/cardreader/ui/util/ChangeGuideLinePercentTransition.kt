/*
 * Animates a ConstraintLayout Guideline's percent position as an androidx Transition. Start and
 * end percents come from XML attributes, where -1 means none was set. The capture methods store
 * either the set percent or the guideline's current one under a private key. createAnimator reads
 * those values back to drive a ValueAnimator that moves the guideline on every frame and pins the
 * exact end percent when it finishes.
 */
package com.torlatro.sdk.feature.cardreader.ui.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.transition.Transition
import androidx.transition.TransitionValues
import cardreader.ui.impl.SlideAttributes

class ChangeGuideLinePercentTransition : Transition {
    /**
     * -1 marks an unset percent; it can be read publicly but is set only by the XML constructor.
     */
    var startPercent = -1f
        private set
    private var endPercent = -1f

    constructor()

    /**
     * Reads both percents from the styled attributes; the TypedArray is recycled in finally even
     * if reading throws.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        context.obtainStyledAttributes(attrs, SlideAttributes.Styleable).apply {
            try {
                startPercent = getFloat(SlideAttributes.START_PERCENT, -1f)
                endPercent = getFloat(SlideAttributes.END_PERCENT, -1f)
            } finally {
                recycle()
            }
        }
    }

    private fun captureGuidePercent(percent: Float, transitionValues: TransitionValues) {
        val view = transitionValues.view
        if (view is Guideline) {
            // -1 means no configured percent: use the guideline's current one
            transitionValues.values[PROPNAME_PERCENTAGE] = if (percent == -1f) {
                (view.layoutParams as ConstraintLayout.LayoutParams).guidePercent
            } else {
                percent
            }
        }
    }

    override fun captureEndValues(transitionValues: TransitionValues) {
        captureGuidePercent(endPercent, transitionValues)
    }

    override fun captureStartValues(transitionValues: TransitionValues) {
        captureGuidePercent(startPercent, transitionValues)
    }

    /**
     * Returns null, so nothing animates, when a side has neither captured values nor a set
     * percent, when no Guideline is involved, or when start equals end, e.g. 0.3 to 0.3.
     */
    override fun createAnimator(sceneRoot: ViewGroup, startValues: TransitionValues?, endValues: TransitionValues?): Animator? {
        if (startValues == null && startPercent == -1f) {
            return null
        }
        if (endValues == null && endPercent == -1f) {
            return null
        }

        val view = endValues?.view ?: startValues?.view
        if (view == null || view !is Guideline) {
            return null
        }
        // A missing or non-Float captured value falls back to the set percent.
        val start = startValues?.values?.get(PROPNAME_PERCENTAGE) as? Float ?: startPercent
        val end = endValues?.values?.get(PROPNAME_PERCENTAGE) as? Float ?: endPercent

        if (start == end) return null

        val animator = ValueAnimator.ofFloat(start, end)
        // The end listener sets the guideline to the exact end percent after the last frame.
        animator.addListener(GuidelineEndListener(view, end))
        animator.addUpdateListener { animator ->
            view.setGuidelinePercent(animator.animatedValue as Float)
        }
        return animator
    }

    private class GuidelineEndListener(
        private val view: View,
        private val percent: Float
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            (view as Guideline).setGuidelinePercent(percent)
        }
    }

    companion object {
        private const val PROPNAME_PERCENTAGE = "zalsavel:transition:changeguideline:percent"
    }
}
