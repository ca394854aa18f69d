/*
 * Tests whether a character counts as a decimal separator for a locale, the device's by default.
 */
package com.fenvevo.base.common.extensions

import java.text.DecimalFormatSymbols
import java.util.Locale

fun Char.isDecimalSeparator(locale: Locale = Locale.getDefault()): Boolean {
    val decimalFormatSymbols = DecimalFormatSymbols(locale)
    // Grouping separators count too, so in US English both '.' and ',' match.
    val decimalSeparatorCandidates = setOf(
        decimalFormatSymbols.decimalSeparator,
        decimalFormatSymbols.monetaryDecimalSeparator,
        decimalFormatSymbols.groupingSeparator
    )
    return this in decimalSeparatorCandidates
}
