package app.messages

import app.protocol.CommandException

class ReservedRecordH protected constructor() : CommandException(null) {

    companion object
}
