/*
 * Parses a date string and a time string as Stockholm local time, building a fresh formatter on
 * every call.
 */
package app.util2

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateParser {
    fun createFormat(): SimpleDateFormat {
        val format = SimpleDateFormat("ddMMyyyyHHmm", Locale.US)
        format.timeZone = TimeZone.getTimeZone("Europe/Stockholm")
        return format
    }

    /**
     * Expects the date as ddMMyyyy and the time as HHmm.
     */
    fun parse(date: String, time: String): Date {
        val format = createFormat()
        return format.parse(date + time)
    }
}
