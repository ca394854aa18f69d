/*
 * Writes log entries to Android's Log, choosing the Log method by priority and passing tag,
 * message and throwable through unchanged.
 */
package app.logging3

import android.util.Log

internal class AndroidLogWriter : Logger.Writer {
    override fun write(priority: Logger.Priority, tag: String, message: String, throwable: Throwable?) {
        // Any priority not matched by a case falls into the empty else and is dropped.
        when (priority) {
            Logger.Priority.VERBOSE -> Log.v(tag, message, throwable)
            Logger.Priority.DEBUG -> Log.d(tag, message, throwable)
            Logger.Priority.INFO -> Log.i(tag, message, throwable)
            Logger.Priority.WARN -> Log.w(tag, message, throwable)
            Logger.Priority.ERROR -> Log.e(tag, message, throwable)
            Logger.Priority.ASSERT -> Log.wtf(tag, message, throwable)
            else -> {
            }
        }
    }
}
