package com.zalsavel.payments.android.ui.transition

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.transition.TransitionValues
import androidx.transition.Visibility
import kb.Ids
import kb.Styleable

/**
 * A slide-in transition which animates the view from a `translationY`
 * offset, given by a styled attribute, to its captured `translationY`
 */
class SlideIn : Visibility {

    private var translationDistance = 0f

    constructor() : super()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val array = context.obtainStyledAttributes(attrs, Styleable.slideIn)
        try {
            translationDistance = array.getDimension(
                Styleable.slideInTranslationDistance, 0f)
        } finally {
            // Recycled in finally so the typed array is released even if reading the dimension
            // throws.
            array.recycle()
        }
    }

    private fun createSlideAnimator(view: View, startY: Float, endY: Float): Animator {
        // remember the current translation so it can be restored on cancel
        view.setTag(Ids.slideInPreviousTranslation, view.translationY)

        view.translationY = startY
        return ObjectAnimator.ofFloat(view, "translationY", startY, endY).apply {
            addListener(TranslationResetListener(view))
        }
    }

    override fun onAppear(
        sceneRoot: ViewGroup,
        view: View,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        // This is the translationY stored by captureStartValues, or 0 when nothing was captured.
        var endY = startValues?.values?.get("zalsavel:transition:translation:value") as Float? ?: 0f
        // A zero distance means no animation.
        if (translationDistance == 0f) return null

        // The view starts offset by translationDistance from its captured position. A distance of
        // 48 and a captured value of 10 give 58, animating to 10.
        var startY = translationDistance + endY
        return createSlideAnimator(view, startY, endY)
    }

    override fun captureStartValues(transitionValues: TransitionValues) {
        super.captureStartValues(transitionValues)
        transitionValues.values["zalsavel:transition:translation:value"] = transitionValues.view.translationY
    }

    /**
     * Restores the view's translation from before the transition
     * when the animation is cancelled.
     */
    private class TranslationResetListener(private val view: View) : AnimatorListenerAdapter() {
        override fun onAnimationCancel(animation: Animator?) {
            // The tag is set in createSlideAnimator before this listener is attached, so it holds
            // the Float from before startY was applied.
            val previousYValue = view.getTag(Ids.slideInPreviousTranslation) as Float
            view.translationY = previousYValue
        }
    }
}
