/*
 * Supplies a Visibility transition whose appear and disappear animators run a ValueAnimator from 0
 * to 1000 that is tied to no view property, so views change visibility with no visible effect.
 */
package com.torlatro.sdk.feature.cardreader.ui.transition

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.transition.TransitionValues
import androidx.transition.Visibility

/**
 * [Visibility] implementation that does nothing.
 */
class NoOp : Visibility {

    constructor() : super()

    /**
     * Lets the transition be inflated from XML attributes.
     */
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    override fun onAppear(
        sceneRoot: ViewGroup,
        view: View,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        return ValueAnimator.ofFloat(0f, 1000f)
    }

    override fun onDisappear(
        sceneRoot: ViewGroup,
        view: View,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        return ValueAnimator.ofFloat(0f, 1000f)
    }
}
