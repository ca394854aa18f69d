/*
 * Turns epoch milliseconds into UTC text through one shared SimpleDateFormat.
 */
package analytics2

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * ISO 8601 in UTC with milliseconds, e.g. 2024-03-01T09:05:07.250Z.
 */
internal class DefaultTimestampFormatter : TimestampFormatter {

    private val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * SimpleDateFormat keeps mutable state, so calls are serialized on the format itself; 0 gives
     * 1970-01-01T00:00:00.000Z.
     */
    override fun format(timestamp: Long): String = synchronized(format) {
        format.format(Date(timestamp))
    }
}
