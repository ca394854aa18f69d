/*
 * Defines the events InstallmentSessionRegistry hands back to a reader: an options prompt, the
 * transaction to continue with, or a failure. OptionSelectedEvent carries a chosen option, which
 * may be null.
 */
package com.torlatro.sdk.feature.cardreader.payment

import app.cardpayment.InstallmentOption
import app.cardpayment.PaymentConfig
import cardreader.ReaderCommand
import cardreader.ReaderMessage
import java.util.UUID

sealed class CardReaderEvent : ReaderCommand {
    class OptionsPromptEvent(
        val id: UUID,
        val options: List<InstallmentOption>,
        val message: String,
        val readerPrompt: ReaderMessage,
    ) : CardReaderEvent()

    class TransactionEvent(val transaction: PaymentConfig) : CardReaderEvent()

    class OptionSelectedEvent(val id: UUID, val option: InstallmentOption?) : CardReaderEvent()

    class FailureEvent(val transactionId: UUID, val reason: PaymentFailureReason) : CardReaderEvent()
}
