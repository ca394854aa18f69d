package gratuity

/**
 * Checks a tip entered on the reader or the phone against the sale amount. [validate] takes the
 * entry as the mode defines it (the new total in TotalAmountMode, the tip itself otherwise, both in
 * minor units).
 */
class GratuityAmountValidator private constructor() {

    enum class ErrorType {
        /** A tip within the limit. */
        Valid,

        /** No tip: the entry adds nothing to the amount. */
        Skipped,

        /** The entry is below the sale amount, which would lower the price. */
        TooLow,

        /** The tip is more than maxPercentage percent of the sale amount. */
        TooHigh,
    }

    fun validate(gratuityMode: GratuityMode, gratuity: Long, amount: Long, maxPercentage: Int): ErrorType =
        validate(gratuityMode, gratuity, amount, maxPercentage.toLong())

    fun validate(gratuityMode: GratuityMode, gratuity: Long, amount: Long, maxPercentage: Long): ErrorType {
        val tip = when (gratuityMode) {
            is GratuityMode.TotalAmountMode -> gratuity - amount
            is GratuityMode.ExtraAmountMode, is GratuityMode.PercentageMode -> gratuity
        }
        return when {
            tip == 0L -> ErrorType.Skipped
            tip < 0L -> ErrorType.TooLow
            tip * 100 > amount * maxPercentage -> ErrorType.TooHigh
            else -> ErrorType.Valid
        }
    }

    companion object {
        fun create(): GratuityAmountValidator = GratuityAmountValidator()
    }
}
