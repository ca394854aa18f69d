/*
 * A small text badge. Its style comes from an XML attribute, and it falls back to Neutral when the
 * attribute is missing or unknown. During construction, setupView applies a text appearance, a
 * square minimum size, centered text, horizontal padding and the style's colors. It then cuts any
 * text longer than three characters and logs an error. setStyle can be called again later to
 * recolor the badge from another style.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.TextViewCompat
import com.google.android.material.textview.MaterialTextView
import com.fenvevo.android.logging.Log
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.models.SumUpBadgeStyle
import com.fenvevo.designlib.circuitui.utils.ViewUtils

internal class SumUpBadge @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : MaterialTextView(context, attributes, defStyleAttr) {

    /**
     * Defaults to Neutral and is replaced in init before setupView reads it.
     */
    private var style: SumUpBadgeStyle = SumUpBadgeStyle.Neutral

    init {
        context.theme
            .obtainStyledAttributes(attributes, R.styleable.SumUpBadge, defStyleAttr, 0)
            .apply {
                try {
                    // The default passed here is Neutral's value, so a missing attribute keeps
                    // Neutral.
                    val styleAttribute = this.getInt(
                        R.styleable.SumUpBadge_sumupBadgeStyle,
                        style.attributeValue
                    )
                    // An integer that matches no style also falls back to Neutral.
                    style = SumUpBadgeStyle
                        .values()
                        .firstOrNull { it.attributeValue == styleAttribute }
                        ?: SumUpBadgeStyle.Neutral
                } finally {
                    // Runs in finally, so the TypedArray is released even if reading it throws.
                    recycle()
                }
            }
        setupView()
    }

    fun setStyle(style: SumUpBadgeStyle) {
        setTextColor(ViewUtils.getColorFromAttr(context, style.contentColor))

        // mutate() gives this badge its own drawable state, so tinting it does not change other
        // users of the same resource.
        val background = ViewUtils.getDrawable(context, style.backgroundDrawableRes).mutate()
        // Only styles that define a color attribute are tinted. Other styles keep the drawable's
        // own colors.
        style.colorAttributeRes?.let { attribute ->
            DrawableCompat.setTint(background, ViewUtils.getColorFromAttr(context, attribute))
        }
        this.background = background
    }

    private fun setMaxTextLength() {
        // Runs only from setupView, so it checks just the text present at construction. For
        // example, "1234" becomes "123".
        if (text.length > BADGES_TEXT_MAX_LENGTH) {
            Log.e(ERROR_MSG_BADGE_MAX_LENGTH)
            text = text.take(BADGES_TEXT_MAX_LENGTH)
        }
    }

    private fun setupView() {
        TextViewCompat.setTextAppearance(this, R.style.SumUpTextBadgeLabel)
        // The same 24 dp value is used for both dimensions, which gives a square minimum size.
        minimumHeight = ViewUtils.dpToPx(resources, INITIAL_HEIGHT).toInt()
        minimumWidth = ViewUtils.dpToPx(resources, INITIAL_HEIGHT).toInt() // Square
        gravity = Gravity.CENTER

        setStyle(style)

        val paddingRes = R.dimen.sumup_status_badge_padding
        // Padding is horizontal only. The height comes from the minimum height, and gravity
        // centers the text vertically.
        setPaddingRelative(
            resources.getDimensionPixelSize(paddingRes), 0,
            resources.getDimensionPixelSize(paddingRes), 0
        )
        setMaxTextLength()
    }

    private companion object {
        const val BADGES_TEXT_MAX_LENGTH = 3
        private const val ERROR_MSG_BADGE_MAX_LENGTH = "Badge text cannot exceed 3 characters"
        private const val INITIAL_HEIGHT = 24
    }
}
