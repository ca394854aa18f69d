package com.torlatro.sdk.feature.cardreader.ui.util

import model.BluetoothConnection
import money.MoneyFormatter
import java.util.Currency
import java.util.Locale

/**
 *  Formats [amount] of [currency] using the default locale.
 */
internal fun formatAmount(currency: Currency, amount: Long): CharSequence =
    buildFormatter(currency, amount).formatSpannable(amount)

/**
 *  Formats [amount] of [currency] using the default locale.
 */
internal fun formatAmountDetailed(currency: Currency, amount: Long): BluetoothConnection =
    buildFormatter(currency, amount).format(amount)

/**
 * A new formatter per call, so a change to the default locale applies to the next amount
 * formatted.
 */
private fun buildFormatter(currency: Currency, amount: Long): MoneyFormatter =
    MoneyFormatter.MoneyFormatBuilder()
        .currency(currency)
        .locale(Locale.getDefault()).build()
