/*
 * Slides an appearing view vertically into its captured translationY as a Visibility transition.
 * captureStartValues records translationY next to the values Visibility collects itself; onAppear
 * uses it as the end and offsets it by slideDistance for the start. createSlideAnimator saves the
 * prior translationY in a tag, moves the view to the start and animates translationY, attaching a
 * repeat listener.
 */
package com.zalsavel.ui.transitions

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.transition.TransitionValues
import androidx.transition.Visibility
import analytics.AttrIds
import analytics.ViewIds

class SlideIn : Visibility {

    private var slideDistance = 0F

    constructor() : super()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val array = context.obtainStyledAttributes(attrs, AttrIds.SlideIn)
        try {
            // getDimension converts the attribute to pixels; the 0F default turns the slide off.
            slideDistance = array.getDimension(AttrIds.SlideIn_slideDistance, 0F)
        } finally {
            array.recycle()
        }
    }

    private fun createSlideAnimator(v: View, startValue: Float, endValue: Float) =
            v.setTag(ViewIds.originalTranslationY, v.translationY).let {
                v.translationY = startValue
                val animator = ObjectAnimator.ofFloat(v, "translationY", startValue, endValue)
                animator.addListener(SlideInRepeatListener(animator, v))
                animator
            }

    override fun onAppear(
        sceneRoot: ViewGroup,
        view: View,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {

        // Without a recorded value the end is 0F; e.g. slideDistance 100F then animates
        // translationY from 100F to 0F.
        val endValue = startValues?.values?.get("zalsavel:transition:translation:value") as Float?
                ?: 0F
        // The return inside the if-expression leaves onAppear before the addition, so a zero
        // distance yields no animator.
        val startValue = endValue + if (slideDistance == 0F) return null
        else slideDistance
        return if (view == null) null else createSlideAnimator(view, startValue, endValue)
    }

    override fun captureStartValues(transitionValues: TransitionValues) {
        // The super call keeps the visibility values Visibility needs to decide whether the view
        // is appearing.
        super.captureStartValues(transitionValues)
        transitionValues.values["zalsavel:transition:translation:value"] =
                transitionValues.view.translationY
    }
}
