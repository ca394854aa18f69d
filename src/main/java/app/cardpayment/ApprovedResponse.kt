package app.cardpayment

import cardreader.Command2
import java.util.UUID

internal class ApprovedResponse(
    val id: UUID,
    val approvedPayload: ApprovedPayload
) : Command2
