/*
 * Lists the actions an update task passes to a reader's CommandHandler: sending commands, and
 * signalling completion, timeout, idleness, failure or finish.
 */
package app.emv

import app.status.ReaderErrorCode
import cardreader.Command
import cardreader.Command2

internal sealed class UpdateAction : Command2 {
    /**
     * This action carries ready Command objects plus their context, while the single-command
     * actions carry builders.
     */
    class ExecuteCommands(val commands: List<Command>, val context: UpdateContext) : UpdateAction()
    class ExecuteCommand(val command: Command.CommandBuilder) : UpdateAction()
    class ExecuteFinalCommand(val command: Command.CommandBuilder) : UpdateAction()
    object Completed : UpdateAction()
    object TimedOut : UpdateAction()
    object Idle : UpdateAction()
    class Failed(val error: ReaderErrorCode) : UpdateAction()
    object Finished : UpdateAction()
}
