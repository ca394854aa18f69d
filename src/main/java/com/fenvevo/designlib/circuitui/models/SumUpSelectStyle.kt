package com.fenvevo.designlib.circuitui.models

/**
 * The sumupSelectStyle attribute holds the ordinal.
 */
enum class SumUpSelectStyle {
    NORMAL,
    NO_BORDER,
}
