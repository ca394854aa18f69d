package analytics2

/**
 * A card transaction measured from startTime to endTime (epoch milliseconds) and how it ended.
 */
data class TransactionTiming(
    val entry: TransactionEntry,
    val startTime: Long,
    val endTime: Long,
    val outcome: TransactionOutcome,
) : Analytics.Event {
    val durationMillis: Long
        get() = endTime - startTime
}
