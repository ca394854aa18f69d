/*
 * Declares no state, passes "V1" to CommandException and has only an empty companion object.
 */
package app.messages

import app.protocol.CommandException

class ReservedRecordH protected constructor() : CommandException("V1") {

    companion object
}
