/*
 * Defines the commands ReaderSessionRegistry sends to a reader after a payment: show a message
 * with a reader prompt, or abort. Both are keyed by transaction id.
 */
package com.torlatro.sdk.feature.cardreader.payment

import cardreader.ReaderCommand
import cardreader.ReaderMessage
import java.util.UUID

sealed class CardReaderCommand : ReaderCommand {
    class ShowMessageCommand(val transactionId: UUID, val message: String, val readerPrompt: ReaderMessage) :
        CardReaderCommand()

    class AbortCommand(val transactionId: UUID) : CardReaderCommand()
}
