package app.printer.events

/**
 * Tells how long the current state of a printer link has lasted, in milliseconds.
 */
interface TimeoutSource {
    val timeoutMillis: Long
}
