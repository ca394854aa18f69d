package com.fenvevo.designlib.circuitui.models

enum class SumUpSelectFieldState {
    DEFAULT,
    ERROR,
    DISABLED,
}

/**
 * Maps the sumupSelectFieldState attribute (the ordinal) to a state; unknown values are DEFAULT.
 */
fun getSumUpSelectStateFromIndex(index: Int): SumUpSelectFieldState =
    SumUpSelectFieldState.values().getOrNull(index) ?: SumUpSelectFieldState.DEFAULT
