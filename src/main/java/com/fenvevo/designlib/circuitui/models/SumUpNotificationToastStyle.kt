/*
 * Pairs each notification toast style with the attribute value that selects it, an icon drawable,
 * and a theme attribute for its highlight color.
 */
package com.fenvevo.designlib.circuitui.models

import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import com.fenvevo.designlib.circuitui.R

/**
 * attributeValue follows declaration order from 0 to 3, and every style sets all three values,
 * with no defaults. highlightColorAttrRes is an attribute id, not a color, so it must be resolved
 * against a theme, for example with getAttrColor.
 */
enum class SumUpNotificationToastStyle(
    internal val attributeValue: Int,
    @DrawableRes internal val notificationIcon: Int,
    @AttrRes internal val highlightColorAttrRes: Int,
) {
    /**
     * SumUp notification toast confirm style.
     */
    Confirm(
        attributeValue = 0,
        notificationIcon = R.drawable.sumup_ic_confirm_24,
        highlightColorAttrRes = R.attr.circuitUi_tokens_foreground_Success,
    ),

    /**
     * SumUp notification toast neutral style.
     */
    Neutral(
        attributeValue = 1,
        notificationIcon = R.drawable.sumup_ic_info_24,
        highlightColorAttrRes = R.attr.circuitUi_tokens_foreground_Accent,
    ),

    /**
     * SumUp notification toast notify style.
     */
    Notify(
        attributeValue = 2,
        notificationIcon = R.drawable.sumup_ic_notify_24,
        highlightColorAttrRes = R.attr.circuitUi_tokens_foreground_Warning,
    ),

    /**
     * SumUp notification toast alert style.
     */
    Alert(
        attributeValue = 3,
        notificationIcon = R.drawable.sumup_ic_alert_24,
        highlightColorAttrRes = R.attr.circuitUi_tokens_foreground_Danger,
    ),
}
