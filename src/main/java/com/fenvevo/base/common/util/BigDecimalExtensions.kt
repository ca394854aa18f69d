package com.fenvevo.base.common.util

import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.NumberFormat

/**
 * Format this [BigDecimal] value into decimal format
 *
 * @param decimalPlaces The amount of fraction digits to use, defaults to the fraction digits of
 * this decimal.
 * @return A decimal formatted amount
 */
fun BigDecimal.formatAmountDecimal(decimalPlaces: Int? = null): String {
    // Uses the default locale, so the decimal separator varies, e.g. 12.50 may print as "12,50".
    val numberFormat = NumberFormat.getInstance().apply {
        // Min and max are equal, so the value is padded or rounded to exactly this many digits.
        val fractionDigits = decimalPlaces ?: countFractionalDigits()

        isGroupingUsed = false
        minimumFractionDigits = fractionDigits
        maximumFractionDigits = fractionDigits
    }
    return numberFormat.format(this)
}

/**
 * Format this [BigDecimal] value into decimal format with correct amount of fraction digits for
 * the given [currencyCode].
 * @param currencyCode The currency code to determine the correct amount of fraction digits with
 * this decimal.
 * @return A decimal formatted amount, or null if the provided [currencyCode] is invalid.
 * @see formatAmountDecimal
 */
fun BigDecimal.formatAmountDecimal(currencyCode: String): String? = runCatching {
    // Any exception while resolving the places or formatting becomes null.
    formatAmountDecimal(decimalPlaces = LocalMoneyFormatUtils.getDecimalPlaces(currencyCode))
}.getOrNull()

/**
 * @return The amount of fractional digits that exist in this [BigDecimal].
 */
fun BigDecimal.countFractionalDigits(): Int = if (scale() > 0) scale() else 0

/**
 * @return True if the value is null or zero, false otherwise.
 */
fun BigDecimal?.isNullOrZero(): Boolean = this == null || this.signum() == 0

/**
 * @return If this value is null, return [BigDecimal.ZERO], else return the value.
 */
fun BigDecimal?.orZero(): BigDecimal = this ?: BigDecimal.ZERO

/**
 * Parses with the default locale. Unparseable text or a non-BigDecimal result yields null.
 * Trailing characters after a valid prefix are ignored, so "12abc" gives 12.
 */
fun String.parseBigDecimal(): BigDecimal? =
    runCatching {
        val decimalFormat: DecimalFormat = NumberFormat.getInstance() as DecimalFormat
        decimalFormat.isParseBigDecimal = true
        decimalFormat.parse(this) as BigDecimal
    }.getOrNull()
