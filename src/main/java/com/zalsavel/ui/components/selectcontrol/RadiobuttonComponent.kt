/*
 * Radio-button variant of the select control with a radio background and an animated indicator
 * drawable. It also changes click handling so that a user click can only check it, and unchecking
 * is left to code such as the group container.
 */
package com.zalsavel.ui.components.selectcontrol

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import resources.Drawables

/**
 * Radiobutton.
 */
open class RadiobuttonComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SelectControlComponent(context, attrs, defStyleAttr), Checkable {

    private val radioDrawable =
        AnimatedVectorDrawableCompat.create(context, Drawables.radiobutton_animated)

    init {
        backgroundView.background = ContextCompat.getDrawable(context, Drawables.radiobutton_background)
        indicatorView.setImageDrawable(radioDrawable)
    }

    override fun performClick(): Boolean {
        // A checked button returns true without calling super, so nothing toggles and click
        // listeners are not run.
        return if (isChecked) {
            // Don't uncheck checked options
            true
        } else {
            super.performClick()
        }
    }

}
