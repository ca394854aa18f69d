/*
 * Two list item states, plus a lookup from an index back to a state.
 */
package com.fenvevo.designlib.circuitui.models

enum class SumUpListItemStates(internal val attributeValue: Int) {
    /**
     * SumUp list item state.
     */
    Default(attributeValue = 0),

    /**
     * SumUp list item state.
     */
    Selected(attributeValue = 1),
    ;

    companion object {
        fun getStateFromIndex(index: Int): SumUpListItemStates {
            // Only 1 gives Selected; any other index, such as 7 or -1, falls back to Default
            // instead of failing.
            return when (index) {
                1 -> Selected
                else -> Default
            }
        }
    }
}
