package analytics2

/**
 * How the card of a timed transaction was read.
 */
sealed class TransactionEntry {
    data class Mode(val entryMode: String) : TransactionEntry()
}
