package app.cardpayment

import cardreader.Command2
import com.torlatro.sdk.feature.cardreader.payment.FailureReason2
import java.util.UUID

internal class FailureEvent(
    val id: UUID,
    val failureReason: FailureReason2
) : Command2
