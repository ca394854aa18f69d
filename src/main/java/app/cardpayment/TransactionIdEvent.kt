package app.cardpayment

import cardreader.Command2
import java.util.UUID

internal class TransactionIdEvent(
    val id: UUID
) : Command2
