/*
 * Defines the logging contract: an implementer supplies four level methods and a log that takes a
 * level. LoggerDefaults gives each level method a one-line body that forwards to log with a fixed
 * LogLevel2, so every level can flow into one sink.
 */
package app.logging2

interface Logger2 {
    fun debug(tag: String, str: String)
    fun error(tag: String, str: String)
    fun info(tag: String, str: String)
    fun warning(tag: String, str: String)
    fun log( level: LogLevel2, tag: String, str: String )

    // Other names callers use for the levels above; log and v write at Debug.
    fun log(tag: String, str: String) = debug(tag, str)
    fun d(tag: String, str: String) = debug(tag, str)
    fun v(tag: String, str: String) = debug(tag, str)
    fun warn(tag: String, str: String) = warning(tag, str)
    fun e(tag: String, str: String) = error(tag, str)

    /**
     * Implementations print the level's name, so renaming a constant changes the output text.
     */
    enum class LogLevel2 {
        Debug, Info, Warning, Error,
    }

    /**
     * These helpers take the logger as a parameter and call its log. An implementation whose log
     * called one of them on itself would recurse without end.
     */
    object LoggerDefaults {
        fun debug(logger: Logger2, tag: String, str: String) {
            logger.log( Logger2.LogLevel2.Debug, tag, str )
        }

        fun error(logger: Logger2, tag: String, str: String) {
            logger.log( Logger2.LogLevel2.Error, tag, str )
        }

        fun info(logger: Logger2, tag: String, str: String) {
            logger.log( Logger2.LogLevel2.Info, tag, str )
        }

        fun warning(logger: Logger2, tag: String, str: String) {
            logger.log( Logger2.LogLevel2.Warning, tag, str )
        }
    }
}
