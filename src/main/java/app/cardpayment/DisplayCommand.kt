/*
 * Reader display commands, each tied to a transaction by UUID; sealed, so a when over them can
 * cover every case.
 */
package app.cardpayment

import cardreader.Command2
import cardreader.ReaderMessage
import java.util.UUID

sealed class DisplayCommand: Command2 {
    class ChipInsertRequest(val transactionId: UUID): DisplayCommand()
    class TransactionDeclined(val transactionId: UUID): DisplayCommand()
    class DisplayMessage(val transactionId: UUID, val message: String, val displayPrompt: ReaderMessage): DisplayCommand()
}
