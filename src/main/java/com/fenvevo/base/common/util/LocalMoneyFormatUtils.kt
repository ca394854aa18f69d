package com.fenvevo.base.common.util

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/**
 * Formats amounts for display in the device's locale.
 */
object LocalMoneyFormatUtils {

    private const val DEFAULT_DECIMAL_PLACES = 2

    /**
     * The fraction digits of [currencyCode], two when it is null (no merchant signed in yet); an
     * unknown code throws IllegalArgumentException.
     */
    @JvmStatic
    fun getDecimalPlaces(currencyCode: String?): Int =
        currencyCode?.let { Currency.getInstance(it).defaultFractionDigits.takeIf { d -> d >= 0 } }
            ?: DEFAULT_DECIMAL_PLACES

    @JvmStatic
    fun getDecimalPlaces(): Int = DEFAULT_DECIMAL_PLACES

    @JvmStatic
    @JvmOverloads
    fun roundAmount(amount: BigDecimal, decimalPlaces: Int = DEFAULT_DECIMAL_PLACES): BigDecimal =
        amount.setScale(decimalPlaces, RoundingMode.HALF_UP)

    /**
     * The amount with the symbol and fraction digits of [currency] (an ISO 4217 code).
     */
    @JvmStatic
    fun formatAmount(amount: BigDecimal, currency: String): String {
        val format = NumberFormat.getCurrencyInstance(Locale.getDefault())
        val javaCurrency = Currency.getInstance(currency)
        format.currency = javaCurrency
        val places = getDecimalPlaces(currency)
        format.minimumFractionDigits = places
        format.maximumFractionDigits = places
        return format.format(roundAmount(amount, places))
    }
}
