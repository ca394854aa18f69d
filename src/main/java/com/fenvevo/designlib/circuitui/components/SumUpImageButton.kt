/*
 * Clears the inherited button background and sets a minimum width and height from the large image
 * size dimen, so the button stays that large even with a smaller icon.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import com.fenvevo.designlib.circuitui.R

/**
 * An icon-only button on a transparent background.
 */
class SumUpImageButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatImageButton(context, attrs) {
    init {
        background = null
        minimumWidth = resources.getDimensionPixelSize(R.dimen.sumup_image_view_large_size)
        minimumHeight = resources.getDimensionPixelSize(R.dimen.sumup_image_view_large_size)
    }
}
