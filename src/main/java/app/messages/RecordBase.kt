/*
 * Abstract base that passes null to CommandException and has two nested concrete subclasses,
 * RecordVariantB and RecordVariantC.
 */
package app.messages

import app.protocol.CommandException

abstract class RecordBase protected constructor() : CommandException(null) {
    class RecordVariantB : RecordBase()
    class RecordVariantC : RecordBase()

    companion object
}
