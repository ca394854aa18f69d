/*
 * Converts an optional integer amount into Money at the given decimal digits, treating null
 * exactly like zero.
 */
package app.protocol

import app.messages.DecimalDigits
import quanetro.Money

fun formatAmount(amount: Int?, decimalDigits: DecimalDigits): Money {
    return if (amount == null || amount == 0)
        Money(decimalDigits.toBigDecimal(0))
    else
        Money(decimalDigits.toBigDecimal(amount))
}
