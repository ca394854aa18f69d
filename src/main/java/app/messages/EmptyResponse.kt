/*
 * Declares a response type with no fields and no tag, plus an empty companion object.
 */
package app.messages

import app.protocol.CommandException

class EmptyResponse : CommandException() {
    companion object
}
