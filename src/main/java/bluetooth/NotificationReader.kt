/*
 * Closeable source of scan events, read either with a timeout or through next; both may return
 * null.
 */
package bluetooth

import java.io.Closeable
import java.util.concurrent.TimeUnit

interface NotificationReader : Closeable {
    fun readWithTimeout(timeout: Long, timeUnit: TimeUnit): ScanEvent?

    operator fun next(): ScanEvent?
}
