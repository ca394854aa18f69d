/*
 * Closed set of payment flow states, where only failure and completion carry data.
 */
package qrc.ui

import com.torlatro.sdk.feature.qrc.model.QrcPayment
import qrc.transaction.CancelReason

sealed class PaymentState(private val description: String) {

    object InitialState : PaymentState("Initial")
    object SelectionState : PaymentState("Selection")
    object LoadingState : PaymentState("Loading")
    /**
     * With finish false the flow stays open and ToolbarFragment shows its failure screen.
     */
    class FailedState(val finish: Boolean, val reason: CancelReason) : PaymentState("Failed($finish)")
    class CompletedState(val payment: QrcPayment) : PaymentState("Completed")
    object InvalidState : PaymentState("Invalid")

}
