package app.protocol

/**
 * Open so other command errors can extend it; the command string goes unchanged to Command.
 * Records that carry no command code pass none and get an empty one.
 */
open class CommandException(command: String? = null) : Command(command ?: "")
