/*
 * Possible results of onboarding; only Acknowledged carries a value, its ack string.
 */
package payment.qrc

sealed class AckState {
    object Pending : AckState()
    object Failed : AckState()
    object Cancelled : AckState()
    object Completed : AckState()
    class Acknowledged(val ack: String) : AckState()
}
