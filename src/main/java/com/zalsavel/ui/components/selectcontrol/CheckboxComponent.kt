/*
 * Checkbox variant of the select control. It only supplies the checkbox background and an animated
 * check drawable for the indicator. Checking, listeners and showing the indicator stay in the base
 * class, which starts the drawable's animation whenever the control becomes checked.
 */
package com.zalsavel.ui.components.selectcontrol

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import resources.Drawables

/**
 * Checkbox.
 */
open class CheckboxComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SelectControlComponent(context, attrs, defStyleAttr), Checkable {

    @SuppressLint("CustomViewStyleable")
    private val checkDrawable =
        AnimatedVectorDrawableCompat.create(context, Drawables.checkbox_animated)

    init {
        backgroundView.background = ContextCompat.getDrawable(context, Drawables.checkbox_background)
        indicatorView.setImageDrawable(checkDrawable)
    }

}
