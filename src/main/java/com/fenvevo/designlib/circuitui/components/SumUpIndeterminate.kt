/*
 * Draws a line-shaped wait indicator whose look comes entirely from its background drawable.
 * During construction, the indeterminate style is read from styled attributes with Neutral as the
 * fallback, and the chosen style is applied through setStyle. Later calls to setStyle replace the
 * background with the drawable of the given style.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.models.SumUpIndeterminateStyle
import com.fenvevo.designlib.circuitui.utils.ViewUtils

/**
 * A Line which shows users to wait for an asynchronous action to end.
 */
class SumUpIndeterminate @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attributes, defStyleAttr) {

    private var style: SumUpIndeterminateStyle = SumUpIndeterminateStyle.Neutral

    init {
        context.theme.obtainStyledAttributes(
            attributes,
            R.styleable.SumUpIndeterminate,
            defStyleAttr,
            0
        ).apply {
            try {
                // The current style's attribute value is used as the default, so a missing
                // attribute or an unmatched integer keeps Neutral.
                getInt(R.styleable.SumUpIndeterminate_sumupIndeterminateStyle, style.attributeValue)
                    .let { type ->
                        SumUpIndeterminateStyle.values()
                            .firstOrNull { it.attributeValue == type }
                            ?.let { newStyle -> style = newStyle }
                    }
            } finally {
                recycle()
            }
        }
        setupView()
    }

    private fun setupView() {
        setStyle(style)
    }

    /**
     * Change the style of the Indeterminate bar
     * @param style the new style for this indeterminate
     */
    fun setStyle(style: SumUpIndeterminateStyle) {
        // Only the background is replaced, using the style's drawable resource loaded through
        // ViewUtils.getDrawable.
        background = ViewUtils.getDrawable(context, style.backgroundDrawableRes)
    }
}
