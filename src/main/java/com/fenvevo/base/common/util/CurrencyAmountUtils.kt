/*
 * Converts between whole cents and amounts, rounding to the nearest cent, so 0.125 becomes 13
 * cents or 0.13.
 */
package com.fenvevo.base.common.util

import kotlin.math.roundToLong

fun Long.convertCentsToDoubleAmount() = this / 100.0

fun Double.convertToCents() = (this * 100).roundToLong()

fun Double.formatToTwoDecimals(): Double {
    val roundedCurrency = (this * 100).roundToLong()
    return roundedCurrency / 100.0
}
