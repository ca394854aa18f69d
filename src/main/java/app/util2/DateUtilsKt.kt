/*
 * Date arithmetic helpers that each reduce to milliseconds and return a new Date, plus now() for
 * the current time.
 */
package app.util2

import java.util.Calendar
import java.util.Date

fun Date.addDays(days: Long): Date {
    return addHours(days * 24)
}

fun Date.addHours(hours: Long): Date {
    return addMinutes(hours * 60)
}

fun Date.addMinutes(minutes: Long): Date {
    return addSeconds(minutes * 60)
}

fun Date.addSeconds(seconds: Long): Date {
    return Date(time + seconds * 1000)
}

fun now(): Date {
    return Calendar.getInstance().time
}
