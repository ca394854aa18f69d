package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.databinding.SumupImageLoadProgressBinding

/**
 * The overlay an image input shows while its image loads: a darkened box with a spinner.
 */
class SumUpImageInputProgress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {
    init {
        setBackgroundResource(R.drawable.sumup_image_input_progress_overlay)
        SumupImageLoadProgressBinding.inflate(LayoutInflater.from(context), this)
    }
}
