/*
 * Lists what ReaderUpdateManager hands back to a reader: several commands with their context
 * string, one command, a status, or a configuration error with translated text.
 */
package app.emv

import app.cardreader.configuration.ConfigurationError
import app.status.UpdateState
import cardreader.Command
import cardreader.Command2

internal sealed class UpdateResult : Command2 {
    class ExecuteCommandsResult(val context: String, val commands: List<Command>) : UpdateResult()
    class ExecuteCommandResult(val command: Command.CommandBuilder) : UpdateResult()
    class StatusResult(val status: UpdateState) : UpdateResult()
    class ErrorResult(val error: ConfigurationError, val message: String) : UpdateResult()
}
