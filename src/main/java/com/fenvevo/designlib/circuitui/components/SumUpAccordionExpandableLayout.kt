/*
 * A vertical LinearLayout that reveals or hides its content by scaling its measured height by an
 * expansion fraction from 0 to 1. The expand, collapse and toggle methods go through setExpanded,
 * which either jumps straight to the end value or runs animateSize, whose ValueAnimator feeds
 * setExpansion on each frame. setExpansion updates the state, the visibility and the expansion
 * field, then requests layout. onMeasure then cuts the height down and shifts the children upward.
 * onChevronDrawableResChange fires as soon as a change is requested, while onExpanded fires only
 * when an animated change ends.
 */
package com.fenvevo.designlib.circuitui.components

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.core.view.children
import com.fenvevo.designlib.circuitui.R
import kotlin.math.roundToInt

internal class SumUpAccordionExpandableLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Fraction of the full content height that is shown: 0 is fully collapsed and 1 is full
     * height. onMeasure reads it and setExpansion writes it.
     */
    private var expansion: Float = 0f
    private var animator: ValueAnimator? = null
    /**
     * Holds one of the State constants. The in-between values record the direction of a running
     * animation.
     */
    private var state: Int = State.COLLAPSED

    /**
     * Called from setExpanded with the requested value, before any animation has run.
     */
    var onChevronDrawableResChange: (Boolean) -> Unit = {}
    /**
     * Called with isExpanded() when an animation ends, including one that was canceled.
     */
    var onExpanded: (Boolean) -> Unit = {}

    init {
        orientation = VERTICAL
        resources.getDimensionPixelSize(R.dimen.sumup_accordion_header_margin_4x)
            .also { padding ->
                setPadding(padding, padding, padding, padding)
            }
    }

    fun collapse(animate: Boolean) = setExpanded(false, animate)

    fun expand(animate: Boolean) = setExpanded(true, animate)

    /**
     * EXPANDING counts as expanded, so toggling during an expansion collapses the view, and
     * expanding again at that point does nothing.
     */
    fun isExpanded(): Boolean = state == State.EXPANDING || state == State.EXPANDED

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // The view is hidden only when nothing is shown and no height has been laid out yet.
        visibility = if (expansion == 0f && height == 0) View.GONE else View.VISIBLE

        // For example, a measured height of 200 px at expansion 0.25 gives an offset of 150. Each
        // child is moved up by 150 and the view reports a height of 50, so the bottom of the
        // content slides into view.
        val heightOffset = measuredHeight - measuredHeight * expansion
        children.forEach {
            it.translationY = -heightOffset
        }
        setMeasuredDimension(measuredWidth, measuredHeight - heightOffset.roundToInt())
    }

    override fun onRestoreInstanceState(savedState: Parcelable?) {
        if (savedState is Bundle) {
            expansion = savedState.getFloat(KEY_EXPANSION)
            // Only a saved value of exactly 1 restores as expanded; any other value restores as
            // collapsed.
            state = if (expansion == 1f) State.EXPANDED else State.COLLAPSED
            super.onRestoreInstanceState(savedState.getParcelable(KEY_SUPER_STATE))
        } else {
            super.onRestoreInstanceState(savedState)
        }
    }

    override fun onSaveInstanceState(): Parcelable {
        // Snaps the fraction to its end value, so a view saved while EXPANDING restores expanded
        // and one saved while COLLAPSING restores collapsed. This also overwrites the live field.
        expansion = if (isExpanded()) 1f else 0f
        return bundleOf(
            KEY_EXPANSION to expansion,
            KEY_SUPER_STATE to super.onSaveInstanceState()
        )
    }

    fun toggle(animate: Boolean) {
        if (isExpanded()) {
            collapse(animate)
        } else {
            expand(animate)
        }
    }

    private fun animateSize(targetExpansion: Float) {
        // Any running animation is canceled first, and the new one starts from the current
        // expansion, so a reversal partway through continues smoothly. The canceled listener
        // leaves the state alone but still reports onExpanded.
        animator?.cancel()
        animator = null

        animator = ValueAnimator.ofFloat(expansion, targetExpansion).apply {
            interpolator = AccelerateDecelerateInterpolator()
            duration = DURATION
            addUpdateListener {
                setExpansion(it.animatedValue as Float)
            }
            addListener(object : Animator.AnimatorListener {
                private var canceled = false
                override fun onAnimationStart(animation: Animator) {
                    state = if (targetExpansion == 0f) {
                        State.COLLAPSING
                    } else {
                        State.EXPANDING
                    }
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (!canceled) {
                        state = if (targetExpansion == 0f) {
                            State.COLLAPSED
                        } else {
                            State.EXPANDED
                        }
                        // Sets the target exactly, so the final fraction and state match even if
                        // the last frame stopped short.
                        setExpansion(targetExpansion)
                    }
                    onExpanded(isExpanded())
                }

                override fun onAnimationCancel(animation: Animator) {
                    canceled = true
                }

                override fun onAnimationRepeat(animation: Animator) = Unit
            })
            start()
        }
    }

    private fun setExpanded(expanded: Boolean, animate: Boolean) {
        // A request for the direction already in effect is ignored, and onChevronDrawableResChange
        // does not fire.
        if (expanded == isExpanded()) return

        val targetExpanded = if (expanded) 1f else 0f
        if (animate) {
            animateSize(targetExpanded)
        } else {
            setExpansion(targetExpanded)
            // The animator is canceled after the jump, so its listener skips its own state update.
            animator?.cancel()
            animator = null
        }

        onChevronDrawableResChange(expanded)
    }

    private fun setExpansion(value: Float) {
        if (expansion == value) return
        val delta = value - expansion
        // Both end values set a final state. Values in between take their direction from the
        // delta: for example, 0.4 to 0.6 gives EXPANDING.
        state = when (value) {
            0f -> State.COLLAPSED
            1f -> State.EXPANDED
            else -> {
                if (delta < 0) {
                    State.COLLAPSING
                } else if (delta > 0) {
                    State.EXPANDING
                } else {
                    state
                }
            }
        }
        // The view stays visible while any part of it is shown, including while collapsing.
        visibility = if (state != State.COLLAPSED) View.VISIBLE else View.GONE
        expansion = value
        requestLayout()
    }

    private object State {
        const val COLLAPSED = 0
        const val COLLAPSING = 1
        const val EXPANDING = 2
        const val EXPANDED = 3
    }

    private companion object {
        const val KEY_EXPANSION = "expansion"
        const val KEY_SUPER_STATE = "super_state"
        const val DURATION = 300L
    }
}
