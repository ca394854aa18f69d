/*
 * A select control shown as a switch, whose indicator is swapped between six drawables chosen by
 * the checked and enabled state rather than hidden. setIndicatorDrawable makes the choice, and
 * toggleIndicatorVisibility picks either the animated transitions or the static images.
 * setEnabledState refreshes the choice without animation. A touch listener on the indicator turns
 * a finger lift into a click.
 */
package com.zalsavel.ui.components.selectcontrol

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.Checkable
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import resources.Dimens
import resources.Drawables

/**
 * Select control rendered as a switch.
 */
open class SwitchComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SelectControlComponent(context, attrs, defStyleAttr), Checkable {

    private val animatedOff =
        AnimatedVectorDrawableCompat.create(context, Drawables.switch_off_animated)
    private val animatedOn =
        AnimatedVectorDrawableCompat.create(context, Drawables.switch_on_animated)
    private val offDrawable =
        AnimatedVectorDrawableCompat.create(context, Drawables.switch_off)
    private val onDrawable =
        AnimatedVectorDrawableCompat.create(context, Drawables.switch_on)
    private val disabledOffDrawable = VectorDrawableCompat.create(
        context.resources,
        Drawables.switch_off_disabled, null
    )
    private val disabledOnDrawable = VectorDrawableCompat.create(
        context.resources,
        Drawables.switch_on_disabled, null
    )

    init {
        val switchWidth = resources.getDimension(Dimens.switch_width).toInt()
        val switchHeight = resources.getDimension(Dimens.switch_height).toInt()
        backgroundView.layoutParams.width = switchWidth
        backgroundView.layoutParams.height = switchHeight
        indicatorView.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        indicatorView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        backgroundView.background =
            ContextCompat.getDrawable(context, Drawables.switch_background)

        // The base constructor already called toggleIndicatorVisibility before these drawables
        // existed, so the indicator is set again here from the current checked and enabled state.
        resetIndicatorDrawable()
        setOnTouchToggleListener(indicatorView)
    }

    private fun resetIndicatorDrawable() {
        setIndicatorDrawable(offDrawable, onDrawable)
    }

    private fun setIndicatorDrawable(
        animationOff: AnimatedVectorDrawableCompat?,
        animationOn: AnimatedVectorDrawableCompat?
    ) {
        // Disabled states use the static vector drawables. Enabled states use the given animated
        // drawable, which is then started.
        if (!isChecked) {
            // Off
            if (!isEnabled)
                indicatorView.setImageDrawable(disabledOffDrawable)
            else {
                indicatorView.setImageDrawable(
                    animationOff
                )
            }
        } else {
            // On
            if (!isEnabled)
                indicatorView.setImageDrawable(disabledOnDrawable)
            else {
                indicatorView.setImageDrawable(
                    animationOn
                )
            }
        }
        if (isEnabled)
            (indicatorView.drawable as AnimatedVectorDrawableCompat?)?.let { it.start() }
    }

    private fun setOnTouchToggleListener(indicator: CheckableImageView) {
        indicator.setOnTouchListener { view, event ->
            view.parent.requestDisallowInterceptTouchEvent(true)

            // Only a finger lift on an enabled, clickable switch toggles it through performClick.
            // Every other event goes to this component's inherited onTouchEvent, and its result is
            // returned.
            return@setOnTouchListener if (event.action == MotionEvent.ACTION_UP && isEnabled && isClickable) {
                performClick()
                return@setOnTouchListener true
            } else {
                super.onTouchEvent(event)
            }
        }
    }

    final override fun toggleIndicatorVisibility(withAnim: Boolean) {
        // setChecked always passes true, so state changes animate the transition; false shows the
        // static end image.
        if (withAnim) {
            setIndicatorDrawable(animatedOff, animatedOn)
        } else {
            setIndicatorDrawable(offDrawable, onDrawable)
        }
    }

    /**
     * Enables or disables the switch component.
     */
    fun setEnabledState(enabled: Boolean) {
        // Use this rather than setting isEnabled alone, because only this call also moves the
        // indicator to or from the disabled drawables.
        isEnabled = enabled
        toggleIndicatorVisibility(false)
    }

}
