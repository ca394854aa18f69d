package com.torlatro.sdk.feature.cardreader.payment

import cardreader.Command2
import cardreader.ReaderMessage
import java.util.UUID

sealed class ReaderMessageCommand : Command2 {
    /**
     * ReaderThankYouListener sends this to show the thank-you text on the reader.
     */
    class ShowMessage(val transactionId: UUID, val message: String, val readerPrompt: ReaderMessage) : ReaderMessageCommand()
}
