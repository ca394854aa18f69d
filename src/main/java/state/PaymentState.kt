package state

import com.torlatro.sdk.feature.cardreader.payment.FailureReason
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import com.torlatro.sdk.feature.cardreader.payment.TransactionReference

/**
 * The older card payment screen's steps (events it shows) and the actions it sends to the payment
 * session. The session itself is the newer reader session; see cardpayment.CardPaymentViewModel.
 */
object PaymentState {

    sealed class Event {
        object Idle : Event()
        object Initializing : Event()
        object Starting : Event()
        object ReadCard : Event()
        object InsertCard : Event()
        object Error : Event()
        object Declined : Event()
        object Timeout : Event()
        object Swipe : Event()
        object Confirm : Event()
        object Pin : Event()
        object Authorized : Event()
        object Result : Event()
        object Done : Event()
        object Finished : Event()
        object Signature : Event()
        class Approved(val payload: Transaction.ResultPayload) : Event()
        object Transaction : Event()
        object Progress : Event()
        object PinEntry : Event()

        /** The payment ended without a result; [status] tells why. */
        class Failed(val status: FailureReason) : Event()

        class Completed(val payload: Transaction.ResultPayload) : Event()
    }

    sealed class Action {
        class Start(val amount: Long, val reference: TransactionReference, val features: Long) : Action()
        object Stop : Action()
    }
}
