/*
 * Defines the closed set of gratuity commands that can be passed around as Command2 values, so a
 * handler can match on each subclass. The request commands carry the whole PaymentConfig plus the
 * gratuity mode, a maximum percentage and whether cents are allowed. The error, cancel, failure
 * and close commands carry only the transaction UUID plus their own payload. Each class overrides
 * toString to give a short log label, and some labels include the mode or error.
 */
package com.torlatro.sdk.feature.cardreader.payment

import app.cardpayment.PaymentConfig
import cardreader.Command
import cardreader.Command2
import cardreader.ReaderMessage
import gratuity.GratuityMode
import java.util.UUID

/**
 * Gratuity Manager are available commands for gratuity in process
 */
sealed class GratuityManagerCommand : Command2 {

    /**
     * Unlike RequestInAppGratuity, this request also carries a Command.CommandBuilder.
     */
    class RequestGratuity(
        val transaction: PaymentConfig,
        val requestType: GratuityMode,
        val maxPercentage: Int,
        val allowCents: Boolean,
        val command: Command.CommandBuilder,
    ) : GratuityManagerCommand() {

        override fun toString(): String {
            return "GratuityManager.RequestGratuity($requestType}"
        }
    }

    class RequestInAppGratuity(
        val transaction: PaymentConfig,
        val requestType: GratuityMode,
        val maxPercentage: Int,
        val allowCents: Boolean,
    ) : GratuityManagerCommand() {

        override fun toString(): String {
            return "GratuityManager.RequestInAppGratuity($requestType}"
        }
    }

    /**
     * Has the same fields as ShowAmountError; only the type and the toString label tell them
     * apart.
     */
    class ShowErrorMessage(
        val transactionId: UUID,
        val message: String,
        val error: AmountError,
        val readerPrompt: ReaderMessage,
    ) : GratuityManagerCommand() {

        override fun toString(): String {
            return "GratuityManager.ShowErrorMessage($error)"
        }
    }

    /**
     * Holds the same data as Failed, so the subclass alone tells a cancel apart from a failure.
     */
    class CancelGratuity(val transactionId: UUID, val reason: FailureReason) : GratuityManagerCommand() {

        override fun toString(): String {
            return "GratuityManager.CancelGratuity"
        }
    }

    class Failed(val transactionId: UUID, val reason: FailureReason) : GratuityManagerCommand() {

        override fun toString(): String {
            return "GratuityManager.Failed"
        }
    }

    class ShowAmountError(
        val transactionId: UUID,
        val message: String,
        val error: AmountError,
        val readerPrompt: ReaderMessage,
    ) : GratuityManagerCommand() {

        override fun toString(): String {
            return "GratuityManager.ShowAmountError($error)"
        }
    }

    class CloseTippingAmountError(val transactionId: UUID) : GratuityManagerCommand() {

        override fun toString(): String {
            return "GratuityManager.CloseTippingAmountError"
        }
    }

    /**
     * Carries only the PaymentConfig, with no mode or limits.
     */
    class SetGratuityValue(val transaction: PaymentConfig) : GratuityManagerCommand() {

        override fun toString(): String {
            return "GratuityManager.SetGratuityValue"
        }
    }
}
