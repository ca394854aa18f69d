package app.cardpayment

import cardreader.Command
import cardreader.Command2
import java.util.UUID

internal class CommandEvent(
    val id: UUID,
    val command: Command.CommandBuilder
) : Command2
