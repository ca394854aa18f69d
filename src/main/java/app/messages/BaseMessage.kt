/*
 * Declares a message type with no fields, passing no tag to CommandException, plus an empty
 * companion object.
 */
package app.messages

import app.protocol.CommandException

class BaseMessage : CommandException() {
    companion object
}
