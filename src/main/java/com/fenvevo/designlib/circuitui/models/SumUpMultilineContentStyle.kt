package com.fenvevo.designlib.circuitui.models

/**
 * attributeValue matches the values of the sumupMultilineContentStyle attribute.
 */
enum class SumUpMultilineContentStyle(internal val attributeValue: Int) {
    PAIR(attributeValue = 0),
    PAIR_INVERTED(attributeValue = 1),
}
