/*
 * States that cancelPayment reports once its DELETE response has been parsed.
 */
package payment.qrc

sealed class RefundState {
    object Initiated : RefundState()
    object Declined : RefundState()
    object Approved : RefundState()
    object Unknown : RefundState()
}
