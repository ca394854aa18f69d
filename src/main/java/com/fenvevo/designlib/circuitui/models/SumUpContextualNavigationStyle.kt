package com.fenvevo.designlib.circuitui.models

enum class SumUpContextualNavigationStyle {
    NORMAL,
    ICONS_ONLY,
}

/**
 * Maps the sumupContextualNavigationStyle attribute (the ordinal); unknown values are NORMAL.
 */
fun getSumUpContextualNavigationStyleFromIndex(index: Int): SumUpContextualNavigationStyle =
    SumUpContextualNavigationStyle.values().getOrNull(index) ?: SumUpContextualNavigationStyle.NORMAL
