/*
 * Classifies session states and builds the state-change reporter from a transaction reporter and a
 * websocket reporter.
 */
@file:JvmName("SessionStates")

package payment.analytics

import qrc.transaction.QrcSession.SessionState

/**
 * Completed, Processed, Scanned, FetchingResult and FetchingUrl return true; Failed and the other
 * states return false. There is no else branch, so a new state must be classified here.
 */
fun SessionState.isTerminalState(): Boolean {
    return when (this) {
        is SessionState.Completed -> true
        is SessionState.Failed -> false
        is SessionState.HasSocket.Connecting -> false
        is SessionState.HasSocket.Processed -> true
        is SessionState.HasSocket.Scanned -> true
        is SessionState.HasSocket.Subscribed -> false
        is SessionState.HasSocket.Subscribing -> false
        is SessionState.Initial -> false
        is SessionState.FetchingResult -> true
        is SessionState.FetchingUrl -> true
    }
}

internal fun PaymentStateReporter.Companion.createPaymentStateReporter(
    reporter: Analytics,
    herd: HerdAnalyticsReporter
): PaymentStateReporter {
    return PaymentStateChangeHandler(reporter, herd)
}
