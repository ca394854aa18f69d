/*
 * Holds a card's holder name, last digits and type; only code in this module can construct it.
 */
package app.cardpayment

class CardDetails internal constructor(
    private val cardHolderName: String,
    val cardLastDigits: String,
    val cardType: String
)
