/*
 * Shows a status as vertically centred, subtle body text with an optional icon at the start.
 * setStyle resolves the style's colour attribute against the view's theme. It then uses that one
 * colour for the text and as the tint of the compound drawables, so the text and the icon match.
 * setIcon only replaces the drawables and leaves the colour to setStyle.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.models.SumUpStatusStyle
import com.fenvevo.designlib.circuitui.utils.ViewUtils

/**
 * A line of status text with an optional leading icon, both in the colour of its
 * [SumUpStatusStyle].
 */
class SumUpStatusLine @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs) {

    /**
     * attributeValue matches the values of the sumupStatusLineIcon attribute.
     */
    enum class Icon(internal val attributeValue: Int, @DrawableRes internal val drawable: Int) {
        Confirm(attributeValue = 0, drawable = R.drawable.sumup_ic_confirm_24),
        Info(attributeValue = 1, drawable = R.drawable.sumup_ic_info_24),
        Notify(attributeValue = 2, drawable = R.drawable.sumup_ic_notify_24),
        Alert(attributeValue = 3, drawable = R.drawable.sumup_ic_alert_24),
    }

    init {
        gravity = Gravity.CENTER_VERTICAL
        // The same dimension pads SumUpStatusPill, so the line and the pill share one spacing.
        compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.sumup_status_badge_padding)
        setTextAppearance(R.style.SumUpTextBody_2_Subtle)
    }

    fun setStyle(style: SumUpStatusStyle) {
        val color = ViewUtils.getColorFromAttr(context, style.colorAttributeRes)
        setTextColor(color)
        TextViewCompat.setCompoundDrawableTintList(this, ColorStateList.valueOf(color))
    }

    /** A null icon removes the icon. */
    fun setIcon(icon: Icon?) {
        // Resource id 0 means no drawable, so a null icon empties the start slot; each call also
        // clears the top, end and bottom slots.
        setCompoundDrawablesRelativeWithIntrinsicBounds(icon?.drawable ?: 0, 0, 0, 0)
    }
}
