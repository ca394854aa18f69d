/*
 * The single style, Neutral with attribute value 0, reuses the status pill's background shape as
 * its background drawable.
 */
package com.fenvevo.designlib.circuitui.models

import androidx.annotation.DrawableRes
import com.fenvevo.designlib.circuitui.R

/**
 * attributeValue matches the values of the sumupIndeterminateStyle attribute.
 */
enum class SumUpIndeterminateStyle(
    internal val attributeValue: Int,
    @DrawableRes internal val backgroundDrawableRes: Int,
) {
    Neutral(attributeValue = 0, backgroundDrawableRes = R.drawable.sumup_status_pill_background_shape),
}
