/*
 * Defines the states of the payment screen: Initial and Starting before a transaction exists, then
 * the QR code, scanned, authorizing, failed and completed stages, and finally Finish or Invalid.
 */
package com.torlatro.sdk.feature.qrc.ui.payment

import com.torlatro.sdk.feature.qrc.model.QrcPayment
import qrc.transaction.CancelReason
import qrc.transaction.QrcCheckoutInfo
import qrc.transaction.QrcFlow

sealed class PaymentViewState(private val description: String) {
    /**
     * Logs print the fixed description each subclass passes in, not its fields.
     */
    override fun toString(): String = description

    internal object InitialState : PaymentViewState("Initial")

    internal object StartingState : PaymentViewState("Starting")

    internal class InProgressState(
        val payload: String,
        val info: QrcCheckoutInfo,
        val transaction: QrcFlow
    ) : PaymentViewState("InProgress")

    internal class ScannedState(val info: QrcCheckoutInfo, val transaction: QrcFlow) :
        PaymentViewState("Scanned")

    internal class AuthorizingState(private val info: QrcCheckoutInfo, private val transaction: QrcFlow) :
        PaymentViewState("Authorizing")

    /**
     * finish false keeps a failure on screen; the back and dismiss handlers set it to true to ask
     * the screen to close, and the description then reads Failed(true).
     */
    internal class FailedState(
        val finish: Boolean,
        val info: QrcCheckoutInfo,
        val reason: CancelReason
    ) : PaymentViewState("Failed($finish)")

    internal class CompletedState(private val info: QrcCheckoutInfo, val payment: QrcPayment) :
        PaymentViewState("Completed")

    internal object FinishState : PaymentViewState("Finish")

    internal object InvalidState : PaymentViewState("Invalid")
}
