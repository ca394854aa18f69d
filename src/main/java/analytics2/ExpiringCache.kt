package analytics2

import android.os.SystemClock
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Formats timestamps in the device's time zone, with its UTC offset, e.g.
 * 2024-03-01T10:05:07.250+0100. The formatter is kept for lifetime and then built again, so a
 * change of the device's time zone shows within that time.
 */
internal class ExpiringCache(lifetime: Long, unit: TimeUnit) {

    private val lifetimeMillis = unit.toMillis(lifetime)

    private var format: SimpleDateFormat? = null
    private var createdAt = 0L

    @Synchronized
    fun format(timestamp: Long): String {
        val now = SystemClock.elapsedRealtime()
        val current = format?.takeIf { now - createdAt < lifetimeMillis }
            ?: SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).also {
                it.timeZone = TimeZone.getDefault()
                format = it
                createdAt = now
            }
        return current.format(Date(timestamp))
    }
}
