/*
 * Defines a single prompt type that carries a message and a reader prompt for a given transaction.
 */
package com.torlatro.sdk.feature.cardreader.payment

import cardreader.ReaderCommand
import cardreader.ReaderMessage
import java.util.UUID

sealed class CardReaderPrompt : ReaderCommand {
    class PromptMessage(val transactionId: UUID, val message: String, val readerPrompt: ReaderMessage) :
        CardReaderPrompt()
}
