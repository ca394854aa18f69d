/*
 * Command2 pairing a transaction UUID with its ApprovedPayload.
 */
package app.cardpayment

import cardreader.Command2
import java.util.UUID

class TransactionPayloadEvent(val id: UUID, val payload: ApprovedPayload): Command2
