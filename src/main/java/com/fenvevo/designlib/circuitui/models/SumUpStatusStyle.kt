package com.fenvevo.designlib.circuitui.models

import androidx.annotation.AttrRes
import com.fenvevo.designlib.circuitui.R

/**
 * Style of SumUpStatus
 */
enum class SumUpStatusStyle(
    internal val attributeValue: Int,
    @AttrRes internal val contentColor: Int,
    @AttrRes internal val colorAttributeRes: Int,
) {
    /**
     * SumUp status confirm style.
     */
    Confirm(
        attributeValue = 0,
        contentColor = R.attr.circuitUi_tokens_foreground_OnStrong,
        colorAttributeRes = R.attr.circuitUi_tokens_background_Success_Strong,
    ),

    /**
     * SumUp status neutral style.
     */
    Neutral(
        attributeValue = 1,
        contentColor = R.attr.circuitUi_tokens_foreground_Normal,
        colorAttributeRes = R.attr.circuitUi_tokens_background_Highlight,
    ),

    /**
     * SumUp status notify style.
     */
    Notify(
        attributeValue = 2,
        contentColor = R.attr.circuitUi_tokens_foreground_OnStrong,
        colorAttributeRes = R.attr.circuitUi_tokens_background_Warning_Strong,
    ),

    /**
     * SumUp status alert style.
     */
    Alert(
        attributeValue = 3,
        contentColor = R.attr.circuitUi_tokens_foreground_OnStrong,
        colorAttributeRes = R.attr.circuitUi_tokens_background_Danger_Strong,
    ),

    /**
     * SumUp status promo style.
     */
    Promo(
        attributeValue = 4,
        contentColor = R.attr.circuitUi_tokens_foreground_OnStrong,
        colorAttributeRes = R.attr.circuitUi_tokens_background_Promo_Strong,
    ),

    /**
     * SumUp status special style.
     */
    Special(
        attributeValue = 5,
        contentColor = R.attr.circuitUi_tokens_foreground_OnStrong,
        colorAttributeRes = R.attr.circuitUi_tokens_background_Strong,
    )
}
