/*
 * Follows each reader's payment events through a small state machine and sends analytics events
 * when a transaction enters the SCA challenge, fails after entering it, or completes. One
 * ReporterState is kept per reader tag, registered and removed under the reporter's lock, the same
 * way as the other reader listeners. Each incoming event is folded into a MutableState through
 * update. The mutate callback then compares the old and new state and tracks only three
 * transitions.
 */
package com.torlatro.sdk.feature.cardreader.payment

import analytics2.AnalyticsEvent2
import analytics2.AnalyticsTracker
import app.cardpayment.CardPrompt
import app.cardpayment.PaymentConfig
import app.cardpayment.ReaderSignal
import cardreader.CommandHandler
import cardreader.ReaderEvent
import cardreader.ReaderListener
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import state.observable.MutableState
import state.observable.Observer
import ui.EventsLoop
import json.JsonObject2

internal class ReaderTransactionSCAAnalyticsReporter(
    private val analytics: AnalyticsTracker,
    private val eventsLoop: EventsLoop,
) : ReaderListener {

    /**
     * Reporters keyed by reader tag. The map is only accessed inside synchronized(this).
     */
    private val reporters = mutableMapOf<String, ReporterState>()

    override fun onTagLost(tag: String) {
        val reporterState = synchronized(this) {
            reporters.remove(tag)
        }
        reporterState?.stop()
    }

    override fun onTagDetected(tag: String, model: ReaderModel, reader: CommandHandler) {
        val reporterState = synchronized(this) {
            if (reporters.containsKey(tag)) {
                // Registering a tag twice throws AssertionError and leaves the first reporter in
                // place.
                throw AssertionError("Reader with tag '$tag' already registered")
            }
            ReporterState(reader, analytics).also {
                reporters[tag] = it
            }
        }

        // Started after the container is updated
        reporterState.start(eventsLoop)
    }

    private class ReporterState(
        private val reader: CommandHandler,
        private val analytics: AnalyticsTracker,
    ) {

        /**
         * Starts Idle. mutate is registered as the change callback and is given the old and next
         * state.
         */
        private val state = MutableState.create<State>(
            State.Idle,
            ::mutate,
        )

        internal fun mutate(old: State, next: State) {
            // Initiated is tracked only when coming from Waiting with the same transaction id. A
            // challenge on the first signal goes straight from Idle to Initiated and is not
            // tracked.
            if (old is State.Waiting && next is State.Initiated && old.transaction.id == next.transaction.id) trackEvent(
                "InitiatedSCATransaction",
                JsonObject2().apply { put("paymentSessionId", next.transaction.id) }
            )
            // Only failures after Initiated are tracked. A failure from Waiting or Idle sends
            // nothing.
            if (old is State.Initiated && next is State.Failed) trackEvent(
                "FailedSCATransaction",
                JsonObject2().apply {
                    put("paymentSessionId", next.transaction.id)
                    // A reader failure's string form is its fixed code, e.g. "BackendError".
                    put(
                        "reason",
                        next.reason.toString()
                    )
                }
            )
            // Only a completion after Initiated is tracked.
            if (old is State.Initiated && next is State.Completed) trackEvent(
                "CompletedSCATransaction",
                JsonObject2().apply { put("paymentSessionId", next.transaction.id) }
            )
        }

        /**
         * From Idle, a ScaChallenge entry status gives Initiated and anything else gives Waiting.
         * Waiting moves to Initiated only on a challenge. Initiated stays put. Completed and
         * Failed reset to Idle, so the next transaction starts fresh.
         */
        internal fun onTransactionUpdated(
            current: State,
            readerState: ReaderSignal,
        ): State {

            return when (current) {
                is State.Idle -> {
                    if (readerState.transaction.cardEntryStatus == CardPrompt.ScaChallenge) {
                        State.Initiated(readerState.transaction)
                    } else {
                        State.Waiting(readerState.transaction)
                    }
                }
                is State.Waiting -> {
                    if (readerState.transaction.cardEntryStatus == CardPrompt.ScaChallenge) {
                        State.Initiated(readerState.transaction)
                    } else {
                        current
                    }
                }
                is State.Initiated -> current
                else -> State.Idle
            }

        }

        /**
         * From Idle, the limit step fails only when the entry status is ScaChallenge. From
         * Initiated or Waiting it always fails, with the step's reason. Completed and Failed are
         * kept as they are.
         */
        internal fun onReaderLoaded(
            current: State,
            step: PaymentStep.PaymentConfigLimit,
        ): State {
            return when (current) {
                is State.Idle -> {
                    if (step.transaction.cardEntryStatus == CardPrompt.ScaChallenge) {
                        State.Failed(
                            transaction = step.transaction,
                            reason = step.reason,
                        )
                    } else {
                        current
                    }
                }
                is State.Initiated -> {
                    State.Failed(
                        transaction = step.transaction,
                        reason = step.reason,
                    )
                }
                is State.Waiting -> {
                    State.Failed(
                        transaction = step.transaction,
                        reason = step.reason,
                    )
                }
                else -> current
            }
        }

        internal fun onReaderStarted(
            current: State,
            step: PaymentStep.PaymentConfigRecord,
        ): State {
            // A challenge-status record step gives Completed from any state, even Idle or Failed.
            // mutate tracks it only when the previous state was Initiated.
            return if (step.transaction.cardEntryStatus == CardPrompt.ScaChallenge) {
                State.Completed(transaction = step.transaction)
            } else {
                current
            }
        }

        private val stateObserver = object : Observer<ReaderEvent> {

            override fun onChanged(event: ReaderEvent) {

                // ReaderSignal is matched first. Session events keep the current state, and any
                // other event resets the state to Idle.
                state.update {
                    when (event) {
                        is ReaderSignal -> {
                            onTransactionUpdated(it, event)
                        }

                        is PaymentStep.PaymentConfigRecord -> {
                            onReaderStarted(it, event)
                        }
                        is PaymentStep.PaymentConfigLimit -> {
                            onReaderLoaded(it, event)
                        }
                        is ReaderEvent.ReaderSessionEvent -> it
                        else -> {
                            State.Idle
                        }
                    }
                }
            }
        }

        private fun trackEvent(action: String, payload: JsonObject2) {
            // Adds the version field to the caller's payload in place before tracking.
            payload.put("sdkVersionV2", "2.24.2")
            analytics.track(
                AnalyticsEvent2("Payments", "SCA", "Background", action, payload)
            )
        }

        fun start(eventsLoop: EventsLoop) {
            // Called only after this reporter is in the map. Events arrive on the given loop.
            reader.state.observe(stateObserver, eventsLoop)
        }

        fun stop() {
            reader.state.removeObserver(stateObserver)
        }
    }

    /**
     * Idle carries nothing. Every other state carries the transaction it belongs to, and Failed
     * also carries the failure reason.
     */
    sealed class State {
        object Idle : State()
        class Waiting(val transaction: PaymentConfig) : State()
        class Initiated(val transaction: PaymentConfig) : State()
        class Completed(val transaction: PaymentConfig) : State()
        class Failed(val transaction: PaymentConfig, val reason: PaymentFailureReason) : State()
    }
}
