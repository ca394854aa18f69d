package app.cardpayment

import cardreader.Command2
import cardreader.payment.json.EmvStatusDetails

internal class DeclinedEvent(
    val transaction: PaymentConfig,
    val declinedPayload: EmvStatusDetails
) : Command2
