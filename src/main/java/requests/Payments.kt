package requests

import com.torlatro.sdk.feature.cardreader.payment.Transaction

/**
 * Requests about card payments the older SDK queues for its backend.
 */
object Payments {
    sealed class Request {
        /** An approved payment's result, handed back after the user confirmed leaving it. */
        class Payload(val payload: Transaction.ResultPayload) : Request()
    }
}
