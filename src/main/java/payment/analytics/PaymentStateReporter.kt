/*
 * Contract for being told of each session state transition along with an optional Action.
 */
package payment.analytics

import qrc.transaction.QrcSession.Action
import qrc.transaction.QrcSession.SessionState

internal interface PaymentStateReporter {
    fun onStateChanged(old: SessionState, newState: SessionState, action: Action?)

    companion object
}
