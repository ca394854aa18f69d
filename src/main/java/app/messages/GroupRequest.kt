/*
 * Declares the "GR" request with no fields, plus an empty companion object.
 */
package app.messages

import app.protocol.CommandException

class GroupRequest : CommandException("GR") {
    companion object
}
