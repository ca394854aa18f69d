/*
 * Sealed set of tip limit errors as singletons with a hexCode, where TooHigh is 0 and TooLow is 1.
 */
package tip.model

sealed class TipLimitError(val hexCode: Int) {
    object TooHigh : TipLimitError(0) {
        override fun toString(): String {
            return "TooHigh"
        }
    }

    object TooLow : TipLimitError(1) {
        override fun toString(): String {
            return "TooLow"
        }
    }

    /**
     * This object prints as Unknown, not as UnknownLimit.
     */
    object UnknownLimit : TipLimitError(255) {
        override fun toString(): String {
            return "Unknown"
        }
    }
}
