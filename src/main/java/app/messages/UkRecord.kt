/*
 * Declares no state, passes "UK" to CommandException and has an empty companion object.
 */
package app.messages

import app.protocol.CommandException

class UkRecord : CommandException("UK") {

    companion object
}
