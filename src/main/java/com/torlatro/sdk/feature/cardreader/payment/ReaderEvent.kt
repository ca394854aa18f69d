/*
 * Defines the events that drive one card-reader transaction. TransactionStarted carries the
 * payment configuration. Every other event carries the transaction's UUID, plus the data for that
 * step, such as an accessibility mode, a prompt, signature strokes, an approved payload or a
 * failure reason.
 */
package com.torlatro.sdk.feature.cardreader.payment

import app.cardpayment.ApprovedPayload
import app.cardpayment.PaymentConfig
import app.cardpayment.PublicName
import app.cardpayment.SignatureStrokes
import cardreader.AccessibilityConfiguration
import cardreader.AccessibilityMode
import cardreader.Command2
import cardreader.ReaderMessage
import java.util.UUID

/**
 * Implements Command2, so any event can be passed to a reader's handle method, as ReaderRegistry
 * does with Finished.
 */
internal sealed class ReaderEvent : Command2 {

    class TransactionStarted(val transaction: PaymentConfig) : ReaderEvent()

    class ConfigSelected(
        val id: UUID,
        val type: AccessibilityMode,
        val config: AccessibilityConfiguration
    ) : ReaderEvent()

    class TypeSelected(val id: UUID, val type: AccessibilityMode) : ReaderEvent()

    class PromptDisplayed(
        val id: UUID,
        val message: String,
        val merchantInfo: PublicName,
        val payload: ApprovedPayload,
        val readerPrompt: ReaderMessage
    ) : ReaderEvent()

    class SignatureReceived(val id: UUID, val signature: SignatureStrokes) : ReaderEvent()

    class DataReceived(val id: UUID, val payload: ApprovedPayload) : ReaderEvent()

    class Failed(val id: UUID, val reason: FailureReason) : ReaderEvent()

    class Cancelled(val id: UUID) : ReaderEvent()

    class Finished(val id: UUID) : ReaderEvent()
}
