package analytics2

/**
 * How a timed transaction ended.
 */
sealed class TransactionOutcome {
    object Finished : TransactionOutcome() {
        override fun toString(): String = "Finished"
    }

    data class Failed(val description: String) : TransactionOutcome()
}
