package com.torlatro.android.entities

/**
 * Time zone of the merchant account; [id] is the zone's tz database name.
 */
enum class TimeZoneId(val id: String) {
    UTC("UTC"),
    EUROPE_LONDON("Europe/London"),
    EUROPE_BERLIN("Europe/Berlin"),
    EUROPE_PARIS("Europe/Paris"),
    EUROPE_STOCKHOLM("Europe/Stockholm"),
    EUROPE_MADRID("Europe/Madrid"),
    EUROPE_ROME("Europe/Rome"),
    AMERICA_NEW_YORK("America/New_York"),
    AMERICA_CHICAGO("America/Chicago"),
    AMERICA_DENVER("America/Denver"),
    AMERICA_LOS_ANGELES("America/Los_Angeles"),
}
