package app.cardpayment

import cardreader.Command2
import com.torlatro.sdk.feature.cardreader.payment.FailureReason2

internal class TransactionFailureEvent(
    val transaction: PaymentConfig,
    val failureReason: FailureReason2
) : Command2
