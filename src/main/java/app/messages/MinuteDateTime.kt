/*
 * Holds a private Date, passes null to CommandException, and prints the date only to the minute.
 */
package app.messages

import app.protocol.CommandException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MinuteDateTime protected constructor() : CommandException(null) {

    private var timestamp: Date? = null

    /**
     * Seconds are dropped and the default time zone applies. Locale.US keeps the digits the same
     * whatever the default locale is, and a new formatter is built on each call.
     */
    override fun toString() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US).format(timestamp)

    companion object
}
