/*
 * Writer that discards every entry it is given, producing no output.
 */
package app.logging3

internal class NoOpLogWriter : Logger.Writer {
    override fun write(priority: Logger.Priority, tag: String, message: String, throwable: Throwable?) = Unit
}
