package app.protocol

/**
 * Open so other command errors can extend it; the command string goes unchanged to Command.
 */
open class CommandException(command: String) : Command(command)
