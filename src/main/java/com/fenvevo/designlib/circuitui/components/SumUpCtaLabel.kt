/*
 * Draws text underlined and clickable, with the SumUpTextCtaLabel1 theme attribute as its default
 * style; the underline flag is ORed in so existing paint flags are kept.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.fenvevo.designlib.circuitui.R

/**
 * Underlined, clickable call-to-action label
 */
class SumUpCtaLabel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.SumUpTextCtaLabel1,
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        isClickable = true
    }
}
