package analytics2

/**
 * A connection measured from startTime to endTime (epoch milliseconds) and how it ended.
 */
data class TimedEvent(
    val connection: Connection,
    val startTime: Long,
    val endTime: Long,
    val outcome: Outcome,
) : Analytics.Event {
    val durationMillis: Long
        get() = endTime - startTime
}
