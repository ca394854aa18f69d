/*
 * Calendar helpers that pack local time and date as decimal numbers for PayloadWriter, plus the
 * zone offset in seconds.
 */
package app.cardpayment

import cardreader.PayloadWriter
import java.util.Calendar

internal fun Calendar.toHhmmss(): PayloadWriter {
    // Packs the time as HHMMSS: 14 h, 5 min, 9 s gives 140000 + 500 + 9 = 140509.
    val time = 10000L * get(Calendar.HOUR_OF_DAY) + 100L * get(Calendar.MINUTE) + get(Calendar.SECOND)
    return PayloadWriter.fromLong(time)
}

internal fun Calendar.getTimezoneOffsetSeconds(): Long {
    // getOffset counts daylight saving at this instant and returns milliseconds, so 3600000
    // becomes 3600.
    val offset = timeZone.getOffset(timeInMillis).toLong()
    return offset / 1000
}

internal fun Calendar.toYymmdd(): PayloadWriter {
    // Year mod 100 is 24, MONTH index 2 plus 1 is 3, day 7, giving 240000 + 300 + 7 = 240307.
    val day = 10000L * ((get(Calendar.YEAR)) % 100) + 100L * (get(Calendar.MONTH) + 1) + get(Calendar.DAY_OF_MONTH)
    return PayloadWriter.fromLong(day)
}
