package com.fenvevo.base.common.util

import java.time.OffsetDateTime

/**
 * Set this [OffsetDateTime] to the start of its day and return it as a new [OffsetDateTime].
 * This function will basically set the time of the day to 00:00:00
 *
 * @return The same [OffsetDateTime], but with the time set to 00:00:00.
 */
fun OffsetDateTime.startOfDay(): OffsetDateTime {
    // The offset is kept unchanged; only the local time fields are reset.
    return withHour(0)
        .withMinute(0)
        .withSecond(0)
        .withNano(0)
}

/**
 * Set this [OffsetDateTime] to the end of its day and return it as a new [OffsetDateTime].
 * This function will basically set the time of the day to 23:59:59
 *
 * @return The same [OffsetDateTime], but with the time set to 23:59:59.
 */
fun OffsetDateTime.endOfDay(): OffsetDateTime {
    // Nanoseconds are maxed too, so any instant in the final second still compares as before or
    // equal.
    return withHour(23)
        .withMinute(59)
        .withSecond(59)
        .withNano(999_999_999)
}
