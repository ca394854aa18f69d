package com.fenvevo.designlib.circuitui.models

import androidx.annotation.DrawableRes
import com.fenvevo.designlib.circuitui.R

/**
 * attributeValue matches the values of the sumupImageInputCTAType attribute; NONE shows no icon.
 */
enum class SumUpImageInputCTAType(
    internal val attributeValue: Int,
    @DrawableRes internal val drawable: Int,
) {
    ADD(attributeValue = 0, drawable = R.drawable.sumup_ic_add_24),
    NONE(attributeValue = 1, drawable = 0),
}
