package app.cardpayment

import cardreader.Command2
import cardreader.ReaderMessage
import java.util.UUID

/**
 * Commands sent to a reader's handler, each tied to a transaction id.
 */
sealed class ReaderEvent: Command2 {
    class ChipInsertRequest(val transactionId: UUID): ReaderEvent()
    class TransactionDeclined(val transactionId: UUID): ReaderEvent()
    class DisplayMessage(val transactionId: UUID, val message: String, val displayPrompt: ReaderMessage): ReaderEvent()
}
