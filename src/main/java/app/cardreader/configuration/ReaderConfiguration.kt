/*
 * Holds a parsed reader configuration response: commands, named command batches, protocol state,
 * optional context, and update and PIN-bypass flags.
 */
package app.cardreader.configuration

import cardreader.Command
import cardreader.CommandBatch
import reader.PinByPassSupport
import reader.ReaderSoftwareUpdate

class ReaderConfiguration(
    val commands: List<Command>,
    val namedCommands: Map<String, CommandBatch>,
    val state: String,
    val context: String?,
    val softwareUpdate: ReaderSoftwareUpdate,
    val pinByPassSupport: PinByPassSupport
)
