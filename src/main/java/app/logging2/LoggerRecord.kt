package app.logging2

/**
 * Data coming into the logger
 */
data class LoggerRecord(
    val level: Logger2.LogLevel2,
    val tag: String,
    val message: String
)
