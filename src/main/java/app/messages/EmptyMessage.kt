/*
 * Declares a message type with no fields and no tag, plus an empty companion object.
 */
package app.messages

import app.protocol.CommandException

class EmptyMessage : CommandException() {
    companion object
}
