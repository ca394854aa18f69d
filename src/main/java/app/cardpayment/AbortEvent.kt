package app.cardpayment

import cardreader.Command2
import com.torlatro.sdk.feature.cardreader.payment.FailureReason2
import java.util.UUID

internal class AbortEvent(
    val id: UUID,
    val reason: FailureReason2,
    val sendAbort: Boolean = false
) : Command2
