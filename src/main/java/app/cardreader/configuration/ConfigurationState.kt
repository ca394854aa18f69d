/*
 * Commands sent to a reader's CommandHandler during configuration, from starting a session through
 * batch steps to a final Done or Failed.
 */
package app.cardreader.configuration

import cardreader.Command
import cardreader.Command2
import cardreader.CommandBatch
import reader.PinByPassSupport
import reader.ReaderInfo
import reader.ReaderSoftwareUpdate

sealed class ConfigurationState : Command2 {

    class Start(val message: String, val context: SessionContext) : ConfigurationState() {
        override fun toString(): String = "Configuration.Start"
    }

    /**
     * A whole list of commands, plus the backend context that has to travel back with their
     * results.
     */
    class Batch(val commands: List<Command>, val context: String) : ConfigurationState() {
        override fun toString(): String = "Configuration.Batch"
    }

    class BatchResult(val results: List<ByteArray>, val context: String) : ConfigurationState() {
        override fun toString(): String = "Configuration.BatchResult"
    }

    /**
     * One step of a running batch, holding the builder of the command to run next.
     */
    class BatchCommand(val command: Command.CommandBuilder) : ConfigurationState() {
        override fun toString(): String = "Configuration.BatchCommand"
    }

    class Finish(
        val namedCommands: Map<String, CommandBatch>,
        val softwareUpdate: ReaderSoftwareUpdate,
        val pinByPassSupport: PinByPassSupport
    ) : ConfigurationState() {
        override fun toString(): String = "Configuration.Finish"
    }

    class Done(val configuration: ReaderInfo) : ConfigurationState() {
        override fun toString(): String = "Configuration.Done"
    }

    /**
     * message is already translated, and toString includes the error so logs show which check
     * failed.
     */
    class Failed(
        val error: ConfigurationError,
        val message: String
    ) : ConfigurationState() {
        override fun toString(): String = "Configuration.Failed[$error]"
    }

    /**
     * Implements Command2 directly rather than ConfigurationState, so it lies outside the sealed
     * hierarchy and a when over ConfigurationState does not cover it.
     */
    object NotConfigured : Command2 {
        override fun toString(): String = "Configuration.NotConfigured"
    }
}
