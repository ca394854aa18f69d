package com.torlatro.sdk.feature.cardreader.payment

import com.torlatro.android.entities.UserConfig
import analytics2.AnalyticsTracker
import app.cardpayment.OperationStatus
import app.cardpayment.ReaderInfo
import state.observable.Observable
import tip.model.TipEvent
import tip.model.TipState
import ui.EventsLoop

/**
 * Represents an event sink for gratuity events.
 *
 * This interface defines methods to handle gratuity events.
 */
interface GratuityEventSink {
 /**
 * Represents the different types of gratuity events.
 */
sealed class GratuityEvent {
    /**
     * abortStatus reports whether the session abort succeeded.
     */
    class SessionAbortEvent(val clientSessionId: String, val abortStatus: Boolean) :
        GratuityEvent()

    /**
     * Carries the recovery outcome together with the transaction status as a plain string.
     */
    class SessionRecoveryEvent(
        val clientSessionId: String,
        val recoveryStatus: Boolean,
        val transactionStatus: String
    ) : GratuityEvent()

    class PurchaseInfoEvent(
        val info: PaymentParams
    ) : GratuityEvent()

    /**
     * Describes a finished tipping step: the reader's status, the resulting tip state and the
     * purchase it applied to.
     */
    class TippingCompletedEvent(
        val gratuityStatus: OperationStatus,
        val tippingCompletedEvent: TipState,
        val purchaseInfo: PaymentParams,
        val readerInfo: ReaderInfo
    ) : GratuityEvent()

    class TippingEvent(
        val tippingEvent: TipEvent,
        val purchaseInfo: PaymentParams,
        val readerInfo: ReaderInfo
    ) : GratuityEvent()

}

    /**
     * Called when the state of a transaction changes.
     *
     * @param old The previous state of the transaction.
     * @param new The new state of the transaction.
     */
    fun onTransactionChanged(
        old: Transaction.TransactionState?,
        new: Transaction.TransactionState
    )

    /**
     * Handles gratuity events.
     *
     * @param event The gratuity event to be handled.
     */
    fun onEvent(event: GratuityEvent)

    /**
     * Represents a factory for creating instances of the GratuityEventSink interface.
     */
    companion object Factory : (AnalyticsTracker, Observable<UserConfig?>, EventsLoop) -> GratuityEventSink {
        // Because the companion implements the function type, GratuityEventSink(analytics,
        // userConfigState, eventsLoop) can be called directly. It always returns a
        // CardPaymentAnalytics.
        override fun invoke(
            analytics: AnalyticsTracker,
            userConfigState: Observable<UserConfig?>,
            eventsLoop: EventsLoop
        ): GratuityEventSink {
            return CardPaymentAnalytics(analytics, userConfigState, eventsLoop)
        }
    }
}
