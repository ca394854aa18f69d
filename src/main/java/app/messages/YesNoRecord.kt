/*
 * Wraps one private Boolean, yes, passes "XYN" to CommandException and declares no companion
 * object.
 */
package app.messages

import app.protocol.CommandException

class YesNoRecord(private val yes: Boolean) : CommandException("XYN") {
}
