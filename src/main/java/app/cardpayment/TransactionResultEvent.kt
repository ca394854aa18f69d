package app.cardpayment

import cardreader.Command
import cardreader.Command2
import cardreader.payment.json.EmvStatusDetails
import java.util.UUID

internal class TransactionResultEvent(
    val id: UUID,
    val commands: List<Command>,
    val transactionConfig: PaymentSession,
    val approvedPayload: ApprovedPayload? = null,
    val declinedPayload: EmvStatusDetails? = null
) : Command2
