/*
 * Formats a Long timestamp as text; the companion is the shared default and delegates every call
 * to one ExpiringCache built with five minutes.
 */
package analytics2

import java.util.concurrent.TimeUnit

interface ClockFormatter {

    fun format(timestamp: Long): String

    companion object : ClockFormatter {

        private val formatter = ExpiringCache(5, TimeUnit.MINUTES)

        override fun format(timestamp: Long): String {
            return formatter.format(timestamp)
        }
    }

}
