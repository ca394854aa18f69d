/*
 * Passes "SQ" to CommandException and holds a nullable byte array that only this class can set.
 */
package app.messages

import app.protocol.CommandException

class BinaryPayload protected constructor() : CommandException("SQ") {
    var data: ByteArray? = null
        private set

    companion object
}
