package app.logging2

/**
 * The reference to the logger used in app
 */
object LoggerHolder {
    /**
     * Reassigning this changes the logger returned by every later getLogger() call.
     */
    var logger: Logger2 = ConsoleLogger()
}
