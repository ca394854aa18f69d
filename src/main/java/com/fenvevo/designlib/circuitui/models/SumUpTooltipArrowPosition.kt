package com.fenvevo.designlib.circuitui.models

/**
 * Where the tooltip's arrow sits: the side of the tooltip first, then the place along that side.
 */
enum class SumUpTooltipArrowPosition {
    TOP_LEFT,
    TOP_CENTER,
    TOP_RIGHT,
    RIGHT_TOP,
    RIGHT_CENTER,
    RIGHT_BOTTOM,
    BOTTOM_LEFT,
    BOTTOM_CENTER,
    BOTTOM_RIGHT,
    LEFT_TOP,
    LEFT_CENTER,
    LEFT_BOTTOM,
}
