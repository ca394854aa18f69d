/*
 * A square slot with one centered circular child whose look follows PagerDotState transitions.
 * setState first ends and cancels all six animators. It then picks animations from the pair of old
 * and new state, and records the new state last. Three animator resources are each loaded twice,
 * once with an accelerate-decelerate interpolator and once with DotInterpolator. Colors are read
 * only when a background is built, so the color setters affect only later selected or unselected
 * changes.
 */
package com.zalsavel.ui.components.pagerindicator

import android.animation.Animator
import android.animation.AnimatorInflater
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.res.ResourcesCompat
import ui.ext.endAndCancel
import ui.ext.startAndEnd
import ui.ext.startOn
import ui.pagerindicator.PagerDotState
import interpolators.DotInterpolator
import uikit.R

class OttoPagerIndicatorDot @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?= null,
    defStyleAttr: Int = 0
) : LinearLayoutCompat(context, attrs, defStyleAttr) {

    /**
     * Previous state; setState branches on it to choose the transition.
     */
    private var state = PagerDotState.NORMAL
    private var unselectedDiameter = resources.getDimensionPixelSize(R.dimen.dotsize)
    private var selectedColor = ResourcesCompat.getColor(resources, R.color.selected_dot, context.theme)
    private var unselectedColor = ResourcesCompat.getColor(resources, R.color.dot_inactive, context.theme)

    private val animationDelay: Long =
        resources.getInteger(R.integer.time_to_delay_animation).toLong()

    private val hideAnimator: Animator =
        createAnimator(R.animator.dot_hide)
    private val hideOverlayAnimator: Animator =
        createOverlayAnimator(R.animator.dot_hide)
    private val selectAnimator: Animator =
        createAnimator(R.animator.dot_select)
    /**
     * Despite its role, this is loaded from dot_select, the same resource as selectAnimator, but
     * with DotInterpolator.
     */
    private val deselectOverlayAnimator: Animator =
        createOverlayAnimator(R.animator.dot_select)
    private val edgeAnimator: Animator =
        createAnimator(R.animator.dot_edge)
    private val edgeOverlayAnimator: Animator =
        createOverlayAnimator(R.animator.dot_edge)

    /**
     * Kotlin runs property initializers and init blocks in declaration order. This block must stay
     * below the animators, because setState uses them.
     */
    init{
        initViews()
    }

    private fun showSelected() {
        // A new drawable is built each time, so the current selectedColor applies.
        dotView.background = createBackground(isSelected = true)
        selectAnimator.startOn(dotView)
    }

    private fun showUnselected() {
        dotView.background = createBackground(isSelected = false)
        deselectOverlayAnimator.startOn(dotView)
    }
    private fun cancelAnimators(){
        // Runs before every transition, so animations from an earlier state do not overlap the new
        // one.
        deselectOverlayAnimator.endAndCancel()
        selectAnimator.endAndCancel()
        edgeAnimator.endAndCancel()
        edgeOverlayAnimator.endAndCancel()
        hideAnimator.endAndCancel()
        hideOverlayAnimator.endAndCancel()
    }
    private fun createAnimator(animatorResId: Int): Animator =
        AnimatorInflater.loadAnimator(context, animatorResId).apply {
            interpolator = AccelerateDecelerateInterpolator()
        }

    private fun createOverlayAnimator(animatorResId: Int): Animator =
        AnimatorInflater.loadAnimator(context, animatorResId).apply {
            interpolator = DotInterpolator()
        }
    fun getState(): PagerDotState = state

    private val dotView: View
        get() = getChildAt(0)

    fun setDotSize(size: Int) {
        // Replaces the slot's layout params with a square of the given size; the circle inside
        // keeps its own size.
        layoutParams = LayoutParams(size, size)
    }

    private fun createBackground(isSelected: Boolean): Drawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.OVAL

            if (isSelected) {
                setColor(selectedColor)
            } else {
                setColor(unselectedColor)
            }
        }
    }

    private fun initViews() {
        // Centers a circle of unselectedDiameter in the slot. setState(NORMAL) then runs the
        // NORMAL to NORMAL path, which applies the unselected background.
        orientation = HORIZONTAL
        setGravity(Gravity.CENTER)
        val view = View(context)
        view.layoutParams = LayoutParams(
            unselectedDiameter,
            unselectedDiameter
        )
        view.background = createBackground(isSelected = false)
        addView(view)
        setState(state)
    }

    fun setState(newState: PagerDotState) {
        cancelAnimators()
        // Branches on the old state. Same-state calls are no-ops, except NORMAL to NORMAL, which
        // reapplies the unselected look.
        when (state) {
            PagerDotState.NORMAL -> {
                when (newState){
                    PagerDotState.NORMAL -> {
                        showUnselected()
                    }
                    PagerDotState.SELECTED -> {
                        showSelected()
                    }
                    PagerDotState.HIDDEN -> {
                        hideOverlayAnimator.startOn(dotView)
                    }
                    PagerDotState.EDGE -> {
                        // startDelay is set on the shared animator instance and stays set for its
                        // later starts.
                        edgeAnimator.apply { startDelay = animationDelay }.startOn(dotView)
                    }
                }
            }
            PagerDotState.SELECTED -> {
                // Any move out of SELECTED restores the unselected background first.
                if (newState != PagerDotState.SELECTED) {
                    showUnselected()
                }
                when (newState){
                    PagerDotState.EDGE -> {
                        // For SELECTED to EDGE, the deselect overlay started by showUnselected is
                        // stopped at once in favor of the edge animation.
                        deselectOverlayAnimator.endAndCancel()
                        edgeAnimator.startAndEnd(dotView)
                    }
                    else -> {}
                }
            }
            PagerDotState.EDGE -> {
                when (newState) {
                    PagerDotState.NORMAL -> {
                        edgeOverlayAnimator.apply { startDelay = animationDelay }.startOn(dotView)
                    }
                    PagerDotState.SELECTED -> {
                        showSelected()
                    }
                    PagerDotState.HIDDEN -> {
                        hideOverlayAnimator.startOn(dotView)
                    }
                    else -> {}
                }
            }
            PagerDotState.HIDDEN -> {
                when (newState) {
                    PagerDotState.NORMAL -> {
                        edgeOverlayAnimator.startAndEnd(dotView)
                        hideAnimator.apply { startDelay = animationDelay }.startOn(dotView)
                    }
                    PagerDotState.SELECTED -> {
                        // Leaving HIDDEN, the hide animation is run through before the selected
                        // look is applied.
                        hideAnimator.startAndEnd(dotView)
                        showSelected()
                    }
                    PagerDotState.EDGE -> {
                        edgeAnimator.apply { startDelay = animationDelay }.startAndEnd(dotView)
                        hideAnimator.apply { startDelay = animationDelay }.startOn(dotView)
                    }
                    else -> {}
                }
            }
        }
        // Updated last, because the when above must read the old state.
        this.state = newState
    }

    fun setUnselectedColor(unselectedDotColor: Int) {
        // Stored only; it is used the next time an unselected background is built.
        this.unselectedColor = unselectedDotColor
    }

    fun setUnselectedDiameter(unselectedDotDiameterPx: Int) {
        // Unlike the color setters, this resizes the circle at once.
        this.unselectedDiameter = unselectedDotDiameterPx
        dotView.layoutParams = LayoutParams(
            unselectedDiameter,
            unselectedDiameter
        )
    }

    fun setSelectedColor(selectedColor: Int) {
        this.selectedColor = selectedColor
    }

}
