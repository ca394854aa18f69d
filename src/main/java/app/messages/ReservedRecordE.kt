/*
 * Declares no state, passes null to CommandException and has only an empty companion object.
 */
package app.messages

import app.protocol.CommandException

class ReservedRecordE protected constructor() : CommandException(null) {

    companion object
}
