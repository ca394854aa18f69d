package com.fenvevo.designlib.circuitui.models

import androidx.annotation.DrawableRes
import com.fenvevo.designlib.circuitui.R

/**
 * attributeValue matches the values of the sumupImageInputType attribute; placeholder is shown
 * while no image is set.
 */
enum class SumUpImageInputType(
    internal val attributeValue: Int,
    @DrawableRes internal val placeholder: Int,
) {
    OBJECT(attributeValue = 0, placeholder = R.drawable.sumup_image_input_object_placeholder),
    IDENTITY(attributeValue = 1, placeholder = R.drawable.sumup_image_input_identity_placeholder),
}
