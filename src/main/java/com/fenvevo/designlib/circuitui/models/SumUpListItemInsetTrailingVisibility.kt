package com.fenvevo.designlib.circuitui.models

/**
 * attributeValue matches the values of the sumupListItemTrailingVisibility attribute.
 */
enum class SumUpListItemInsetTrailingVisibility(
    internal val attributeValue: Int,
    internal val isVisible: Boolean,
) {
    VISIBLE(attributeValue = 0, isVisible = true),
    GONE(attributeValue = 1, isVisible = false),
}
