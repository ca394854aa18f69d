package app.logging2

/**
 * Logging for the app
 */
fun getLogger() = LoggerHolder.logger
