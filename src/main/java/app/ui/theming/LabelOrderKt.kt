/*
 * Joins a possibly negated amountValue with the amount text, placed by alignment: START gives
 * "amount value", END gives "value amount", and CENTER shows no amount.
 */
package app.ui.theming

import attributes.Alignment
import model.BluetoothConnection

internal fun BluetoothConnection.formatLabel(): String {
    val value = if (isNegative) "-$amountValue" else amountValue
    if (amount.isEmpty()) return value

    return when (position) {
        Alignment.START -> "$amount $value"
        Alignment.END -> "$value $amount"
        Alignment.CENTER -> value
    }
}
