/*
 * Shows a short label on a rounded, tinted background. The constructor applies the badge text
 * appearance and pads the text by the shared badge padding, taking its own mutated copy of the
 * pill shape. It then starts with the Neutral style. setStyle resolves two theme attributes of the
 * style: the content colour goes to the text and the main colour becomes the background tint.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.models.SumUpStatusStyle
import com.fenvevo.designlib.circuitui.utils.ViewUtils

/**
 * A short status text on a rounded pill in the colours of its [SumUpStatusStyle].
 */
class SumUpStatusPill @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs) {

    init {
        setTextAppearance(R.style.SumUpTextBadgeLabel)
        val padding = resources.getDimensionPixelSize(R.dimen.sumup_status_badge_padding)
        // Horizontal padding is the full value and vertical padding is half of it, so 8 px gives 8
        // px left and right and 4 px top and bottom; integer division rounds an odd value down.
        setPadding(padding, padding / 2, padding, padding / 2)
        background = ViewUtils.getDrawable(context, R.drawable.sumup_status_pill_background_shape).mutate()
        setStyle(SumUpStatusStyle.Neutral)
    }

    fun setStyle(style: SumUpStatusStyle) {
        setTextColor(ViewUtils.getColorFromAttr(context, style.contentColor))
        ViewCompat.setBackgroundTintList(
            this,
            ColorStateList.valueOf(ViewUtils.getColorFromAttr(context, style.colorAttributeRes)),
        )
    }
}
