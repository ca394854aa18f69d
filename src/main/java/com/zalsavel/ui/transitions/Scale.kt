/*
 * Animates a view's scaleX and scaleY between a start and an end value as an androidx Transition.
 * captureStartValues and captureEndValues store, under string keys, either the view's current
 * scale or the fixed scale read from XML; createAnimator reads them back and builds the animation
 * only when every value is present. createScaleAnimator saves the view's prior scale in view tags,
 * snaps the view to the start scale and plays one animator per axis together, each carrying a
 * repeat listener that attaches a matching restore listener.
 */
package com.zalsavel.ui.transitions

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.transition.Transition
import androidx.transition.TransitionValues
import analytics.AttrIds
import analytics.ViewIds

class Scale : Transition {

    // -1F means "use the view's current scale"
    private var startScale = -1F
    private var endScale = -1F

    constructor() : super()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // The typed array is recycled in finally, so it is released even if a read throws; absent
        // attributes fall back to -1F.
        val array = context.obtainStyledAttributes(attrs, AttrIds.Scale)
        try {
            startScale = array.getFloat(AttrIds.Scale_startScale, -1F)
            endScale = array.getFloat(AttrIds.Scale_endScale, -1F)
        } finally {
            array.recycle()
        }
    }

    /**
     * Returns null when neither axis changes, e.g. 1F to 1F on both, so the transition skips that
     * view.
     */
    private fun createScaleAnimator(
        v: View,
        startScaleX: Float,
        endScaleX: Float,
        startScaleY: Float,
        endScaleY: Float
    ) = if (startScaleX == endScaleX && startScaleY == endScaleY) null else {
        // These tags hold the scale from before the snap below, and the restore listeners read
        // them back.
        v.setTag(ViewIds.originalScaleX, v.scaleX)
        v.setTag(ViewIds.originalScaleY, v.scaleY)
        v.scaleX = startScaleX
        v.scaleY = startScaleY
        val animatorX = ObjectAnimator.ofFloat(v, "scaleX", startScaleX, endScaleX)
        animatorX.addListener(ScaleXRepeatListener(animatorX, v))
        val animatorY = ObjectAnimator.ofFloat(v, "scaleY", startScaleY, endScaleY)
        animatorY.addListener(ScaleYRepeatListener(animatorY, v))
        AnimatorSet().apply { playTogether(animatorX, animatorY) }
    }

    override fun captureEndValues(transitionValues: TransitionValues) {
        // One endScale serves both axes; with -1F each axis keeps its own value, so scaleX 0.5 and
        // scaleY 2 stay distinct.
        transitionValues.values["zalsavel:transition:scale:x"] =
            if (endScale == -1F) transitionValues.view.scaleX else endScale
        transitionValues.values["zalsavel:transition:scale:y"] =
            if (endScale == -1F) transitionValues.view.scaleY else endScale
    }

    override fun captureStartValues(transitionValues: TransitionValues) {
        transitionValues.values["zalsavel:transition:scale:x"] =
            if (startScale == -1F) transitionValues.view.scaleX else startScale
        transitionValues.values["zalsavel:transition:scale:y"] =
            if (startScale == -1F) transitionValues.view.scaleY else startScale
    }

    override fun createAnimator(
        sceneRoot: ViewGroup,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        if (startValues == null) return null
        // A missing or non-Float entry makes the method return null, meaning no animation for this
        // view.
        val startScaleX = startValues.values?.get("zalsavel:transition:scale:x") as Float? ?: return null
        val startScaleY = startValues.values?.get("zalsavel:transition:scale:y") as Float? ?: return null
        // Without endValues, the end is captured from the start view's current state by the same
        // rules as captureEndValues.
        val newEndValues = endValues
            ?: TransitionValues(startValues.view).apply { captureEndValues(this) }
        val endScaleX = newEndValues.values?.get("zalsavel:transition:scale:x") as Float? ?: return null
        val endScaleY = newEndValues.values?.get("zalsavel:transition:scale:y") as Float? ?: return null
        return createScaleAnimator(
            newEndValues.view,
            startScaleX,
            endScaleX,
            startScaleY,
            endScaleY
        )
    }
}
