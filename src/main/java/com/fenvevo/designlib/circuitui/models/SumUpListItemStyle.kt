/*
 * Pairs each list item style with its layout attribute value and the background drawable the item
 * uses: Plain takes 0 and Inset takes 1.
 */
package com.fenvevo.designlib.circuitui.models

import androidx.annotation.DrawableRes
import com.fenvevo.designlib.circuitui.R

/**
 * attributeValue matches the values of the sumupListItemStyle attribute.
 */
enum class SumUpListItemStyle(
    internal val attributeValue: Int,
    @DrawableRes internal val background: Int,
) {
    Plain(attributeValue = 0, background = R.drawable.sumup_list_item_background),
    Inset(attributeValue = 1, background = R.drawable.sumup_list_item_inset_background),
}
