/*
 * Translates each session state transition into calls on the payment analytics handler and the
 * WebSocket analytics handler. Most checks fire only on entering a state type, by comparing the
 * old and new state types, so a transition within one type triggers nothing; several independent
 * checks can fire on a single transition. Failures are sorted by cancel reason: socket errors are
 * reported to both trackers, while other failures may end the socket timing with the cancel
 * reason.
 */
package payment.analytics;

import qrc.transaction.CancelReason;
import qrc.transaction.QrcSession.Action;
import qrc.transaction.QrcSession.SessionState;
import payment.qrc.QrcSocketMachine;

/**
 * Main payment analytics handler.
 */
public final class PaymentStateChangeHandler implements PaymentStateReporter {
    /**
     * Payment analytics handler.
     */
    public final Analytics paymentTracker;
    /**
     * WebSocket analytics handler.
     */
    public final HerdAnalyticsReporter webSocketTracker;

    /**
     * Create instance.
     *
     * @param paymentTracker   Payment analytics handler.
     * @param webSocketTracker WebSocket analytics handler.
     */
    public PaymentStateChangeHandler(
            final Analytics paymentTracker,
            final HerdAnalyticsReporter webSocketTracker
    ) {
        this.paymentTracker = paymentTracker;
        this.webSocketTracker = webSocketTracker;
    }

    @Override
    public void onStateChanged(
            final SessionState oldState,
            final SessionState newState,
            final Action action
    ) {
        // Leaving Initial starts the payment flow and calls webSocketTracker.onCompleted, which in
        // the WebSocketTracker implementation stores the start time that later timed socket events
        // measure from.
        if ((oldState instanceof SessionState.Initial) && !(newState instanceof SessionState.Initial)) {
            paymentTracker.onTransactionInitializing();
            webSocketTracker.onCompleted();
        }
        if (!(oldState instanceof SessionState.HasSocket.Scanned) && (newState instanceof SessionState.HasSocket.Scanned)) {
            paymentTracker.onQrCodeScanned();
        }
        if (!(oldState instanceof SessionState.HasSocket.Processed) && (newState instanceof SessionState.HasSocket.Processed)) {
            paymentTracker.onPaymentAckStarted();
        }
        // Unlike the checks around it, this one requires the old state to be a socket state, so
        // reaching FetchingResult from any other state is not reported.
        if ((oldState instanceof SessionState.HasSocket) && (newState instanceof SessionState.FetchingResult)) {
            paymentTracker.onFetchingResult();
        }
        // Entering Completed reports the confirmation and calls webSocketTracker.onStarted, which
        // in WebSocketTracker sends the timed success event.
        if (!(oldState instanceof SessionState.Completed) && (newState instanceof SessionState.Completed)) {
            paymentTracker.onPaymentConfirmed();
            webSocketTracker.onStarted();
        }
        if (!(oldState instanceof SessionState.Failed) && (newState instanceof SessionState.Failed)) {
            final CancelReason cancelReason = ((SessionState.Failed) newState).getReason();
            // Set once a socket error has been reported to the web socket tracker
            boolean handledErrorReported = false;
            // Each known cancel reason maps to one payment-tracker call; only the remaining
            // reasons reach the socket and state checks in the else branch.
            if (cancelReason instanceof CancelReason.Timeout) {
                paymentTracker.onWebsocketTimeout();
            } else if (cancelReason instanceof CancelReason.CancelledByBuyer) {
                paymentTracker.onCancelledByBuyer();
            } else if (cancelReason instanceof CancelReason.CancelledByMerchant) {
                paymentTracker.onCancelledByMerchant();
            } else if (cancelReason instanceof CancelReason.LocationFetchFailed) {
                paymentTracker.onNoLocationAvailable();
            } else if (cancelReason instanceof CancelReason.BelowMinimum) {
                paymentTracker.onAmountBelowMinimum();
            } else if (cancelReason instanceof CancelReason.AboveMaximum) {
                paymentTracker.onAmountAboveMaximum();
            } else {
                // A socket error event while a socket existed is reported to both trackers with
                // the same message and sets the flag, so the cancellation report below is skipped
                // for this failure.
                if (oldState instanceof SessionState.HasSocket &&
                        action instanceof Action.SocketStateChanged.Event &&
                        ((Action.SocketStateChanged.Event) action).getEvent() instanceof QrcSocketMachine.SocketEvent.ErrorEvent
                ) {
                    webSocketTracker.onFailure(((QrcSocketMachine.SocketEvent.ErrorEvent) ((Action.SocketStateChanged.Event) action).getEvent()).getMessage());
                    paymentTracker.onWebsocketError(((QrcSocketMachine.SocketEvent.ErrorEvent) ((Action.SocketStateChanged.Event) action).getEvent()).getMessage());
                    handledErrorReported = true;
                }
                // A socket close while a socket existed resets the payment tracker instead of
                // reporting an error.
                if (oldState instanceof SessionState.HasSocket && action instanceof Action.SocketStateChanged.Closed) {
                    paymentTracker.reset();
                }
                if (oldState instanceof SessionState.FetchingResult) {
                    paymentTracker.onTransactionError(((SessionState.Failed) newState).getReason());
                }
                if (oldState instanceof SessionState.FetchingUrl) {
                    paymentTracker.onTransactionStopped(((SessionState.Failed) newState).getReason());
                }
            }
            // Any failure not already reported as a socket error ends the socket timing with its
            // cancel reason, but only when SessionStates.isTerminalState accepts the old state.
            if (!handledErrorReported && SessionStates.isTerminalState(oldState)) {
                webSocketTracker.onCancelled(((SessionState.Failed) newState).getReason());
            }
        }
    }
}
