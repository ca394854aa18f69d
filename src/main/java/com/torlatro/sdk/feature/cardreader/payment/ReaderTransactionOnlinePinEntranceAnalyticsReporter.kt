/*
 * Sends one analytics event each time a reader's payment enters a stage where an online PIN is
 * requested. ReaderTransactionOnlinePinEntranceAnalyticsReporter keeps one reporter per reader
 * tag, started on detection and stopped when the tag is lost. Each reporter reduces every reader
 * event to a two-case State held in a MutableState. The change callback reports only on the move
 * from empty to active, so a run of PIN-stage events produces one report.
 */
package com.torlatro.sdk.feature.cardreader.payment

import analytics2.AnalyticsEvent2
import analytics2.AnalyticsTracker
import app.cardpayment.EntryMode
import app.cardpayment.PaymentConfig
import cardreader.CardPresence
import cardreader.CommandHandler
import cardreader.ReaderEvent
import cardreader.ReaderListener
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import ui.EventsLoop
import json.JsonObject2
import state.observable.MutableState
import state.observable.Observer

internal class ReaderTransactionOnlinePinEntranceAnalyticsReporter(
    private val analytics: AnalyticsTracker,
    private val eventsLoop: EventsLoop
) : ReaderListener {

    /**
     * Keyed by reader tag and changed only under synchronized(this); observation starts and stops
     * after the lock is released.
     */
    private val onlinePinSessions = mutableMapOf<String, OnlinePinEntranceAnalyticsReporter>()

    override fun onTagLost(tag: String) {
        val readerSession = synchronized(this) { onlinePinSessions.remove(tag) }
        readerSession?.stop()
    }

    override fun onTagDetected(tag: String, model: ReaderModel, reader: CommandHandler) {
        synchronized(this) {
            // Detecting a tag that is already registered is treated as a broken invariant and
            // throws.
            if (onlinePinSessions.containsKey(tag)) throw AssertionError("Reader with tag '$tag' already registered")
            val readerSession = OnlinePinEntranceAnalyticsReporter(reader, analytics)
            onlinePinSessions[tag] = readerSession
            readerSession
        }.start(eventsLoop)
    }

    class OnlinePinEntranceAnalyticsReporter(
        private val reader: CommandHandler,
        private val analytics: AnalyticsTracker
    ) {

        /**
         * mutate is passed as the store's change callback, so it runs with the old and new state
         * on each update.
         */
        private val store = MutableState.create<State>(
            initial = State.EmptyOnlinePinState,
            ::mutate
        )

        private val stateListener: Observer<ReaderEvent> = Observer { event ->
            store.update {
                // Any event other than PaymentAmountAware resets to empty, which allows a later
                // PIN request to be reported again.
                if (event is PaymentStep.PaymentAmountAware) reduce(event)
                else State.EmptyOnlinePinState
            }
        }

        fun stop() {
            reader.state.removeObserver(stateListener)
        }

        fun start(eventsLoop: EventsLoop) {
            reader.state.observe(stateListener, eventsLoop)
        }

        private fun reportPinRequested(payload: JsonObject2) {
            analytics.track(
                AnalyticsEvent2("Payments", "Card", "Payment", "RequestedOnlinePin", payload)
            )
        }

        // Reports only when the state turns active
        internal fun mutate(old: State, updated: State) {
            // With the state sequence Empty, Active, Active, Empty, Active, reports go out on the
            // second and fifth states only.
            if (old !is State.ActiveOnlinePinState && updated is State.ActiveOnlinePinState) {
                val payload = JsonObject2()
                payload.put("paymentSessionId", updated.transaction.id)
                payload.put("sdkVersionV2", "2.24.2")
                // The entryMode key is left out when the card presence could not be mapped.
                updated.entryMode?.let { payload.put("entryMode", it) }
                reportPinRequested(payload)
            }
        }

        internal fun reduce(state: PaymentStep.PaymentAmountAware): State {
            // Inserted, swiped and contactless cards map to Chip, Magstripe and Contactless; any
            // other presence gives null.
            val entryMode: EntryMode? = when (state.stats.getCardPresence()) {
                CardPresence.CardInserted -> EntryMode.Chip
                CardPresence.CardSwiped -> EntryMode.Magstripe
                CardPresence.CtlsCardRead -> EntryMode.Contactless
                else -> null
            }
            return State.ActiveOnlinePinState(state.transaction, entryMode)
        }
    }

    internal sealed class State {
        object EmptyOnlinePinState : State()

        class ActiveOnlinePinState(
            val transaction: PaymentConfig,
            val entryMode: EntryMode?
        ) : State()

    }

}
