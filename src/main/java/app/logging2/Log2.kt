package app.logging2

/**
 * Logging for the app
 */
fun getLogger() = LoggerHolder.logger

/**
 * The app's logger, read from LoggerHolder on each call, so a reassigned logger takes effect at
 * once; debug and error write under the given tag.
 */
object Log2 {
    val logger: Logger2
        @JvmName("currentLogger") get() = LoggerHolder.logger

    fun logger(): Logger2 = LoggerHolder.logger

    fun get(): Logger2 = LoggerHolder.logger

    fun getLogger(): Logger2 = LoggerHolder.logger

    fun debug(message: String, tag: String) = LoggerHolder.logger.debug(tag, message)

    fun error(message: String, tag: String) = LoggerHolder.logger.error(tag, message)
}

/** The app's logger, as getLogger(). */
val logger: Logger2
    @JvmName("currentLogger") get() = LoggerHolder.logger
