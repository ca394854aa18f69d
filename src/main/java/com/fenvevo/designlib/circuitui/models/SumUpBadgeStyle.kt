/*
 * Gives each badge style the attribute value that selects it, a theme attribute for its content
 * color, an optional theme attribute for its background color, and a background drawable.
 */
package com.fenvevo.designlib.circuitui.models

import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import com.fenvevo.designlib.circuitui.R

/**
 * A null colorAttributeRes means the style names no background color attribute;
 * backgroundDrawableRes defaults to the pill shape.
 */
enum class SumUpBadgeStyle(
    internal val attributeValue: Int,
    @AttrRes internal val contentColor: Int,
    @AttrRes internal val colorAttributeRes: Int? = null,
    @DrawableRes internal val backgroundDrawableRes: Int = R.drawable.sumup_status_pill_background_shape,
) {
    /**
     * attributeValue runs from 0 to 6 in declaration order; every style except Neutral and
     * SpecialOutline uses the OnStrong content color.
     */
    Confirm(
        attributeValue = 0,
        contentColor = R.attr.circuitUi_tokens_foreground_OnStrong,
        colorAttributeRes = R.attr.circuitUi_tokens_background_Success_Strong,
    ),
    Neutral(
        attributeValue = 1,
        contentColor = R.attr.circuitUi_tokens_foreground_Normal,
        colorAttributeRes = R.attr.circuitUi_tokens_background_Highlight,
    ),
    Notify(
        attributeValue = 2,
        contentColor = R.attr.circuitUi_tokens_foreground_OnStrong,
        colorAttributeRes = R.attr.circuitUi_tokens_background_Warning_Strong,
    ),
    Alert(
        attributeValue = 3,
        contentColor = R.attr.circuitUi_tokens_foreground_OnStrong,
        colorAttributeRes = R.attr.circuitUi_tokens_background_Danger_Strong,
    ),
    Promo(
        attributeValue = 4,
        contentColor = R.attr.circuitUi_tokens_foreground_OnStrong,
        colorAttributeRes = R.attr.circuitUi_tokens_background_Promo_Strong,
    ),
    Special(
        attributeValue = 5,
        contentColor = R.attr.circuitUi_tokens_foreground_OnStrong,
        colorAttributeRes = R.attr.circuitUi_tokens_background_Strong,
    ),
    /**
     * This is the only style that leaves colorAttributeRes null and the only one that replaces the
     * pill shape, using the outline drawable instead.
     */
    SpecialOutline(
        attributeValue = 6,
        contentColor = R.attr.circuitUi_tokens_foreground_Normal,
        backgroundDrawableRes = R.drawable.sumup_badge_outline_background_shape,
    ),
}
