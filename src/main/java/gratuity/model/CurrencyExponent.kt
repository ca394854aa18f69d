package gratuity.model

/**
 * How many decimal digits the reader lets the buyer enter in a gratuity amount.
 */
enum class CurrencyExponent(val value: Int) {
    ZeroDigits(0),
    TwoDigits(2)
}
