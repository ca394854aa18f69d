/*
 * Reader event with the backend's final configuration (named command batches, software update and
 * PIN bypass support), which reduceFinishState saves.
 */
package app.cardreader.configuration

import cardreader.CommandBatch
import cardreader.ReaderEvent
import reader.PinByPassSupport
import reader.ReaderSoftwareUpdate

interface FinishState : ReaderEvent.ReaderInfoUpdateEvent {
    val namedCommands: Map<String, CommandBatch>
    val softwareUpdate: ReaderSoftwareUpdate
    val pinByPassSupport: PinByPassSupport
}
