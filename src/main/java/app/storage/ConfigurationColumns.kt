/*
 * Lists the configuration columns used as the query projection; each index constant below is that
 * column's position in the array, and so in the cursor.
 */
package app.storage

internal val columns = arrayOf(
    "update_time",
    "software_update",
    "pin_by_pass",
    "commands",
    "software_version",
    "firmware_version",
    "user_info_hash"
)

// Indices into [columns]
internal const val UPDATE_TIME = 0
internal const val SOFTWARE_UPDATE = 1
internal const val PIN_BY_PASS = 2
internal const val COMMANDS = 3
internal const val SOFTWARE_VERSION = 4
internal const val FIRMWARE_VERSION = 5
internal const val USER_INFO_HASH = 6
