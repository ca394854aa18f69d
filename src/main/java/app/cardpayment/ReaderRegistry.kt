/*
 * Monitors Mirivo card readers for transactions cut short. ReaderRegistry keeps one
 * ReaderTxMonitor per detected tag, created and dropped as tags are detected and lost. Each
 * monitor observes its reader's events on the events loop, moves between idle and a named payment
 * step, and logs an error when a reset-type event arrives mid-step.
 */
package app.cardpayment

import app.lifecycle.ComponentException
import app.logging3.Logger
import cardreader.CommandHandler
import cardreader.ReaderEvent
import cardreader.ReaderListener
import com.torlatro.sdk.feature.cardreader.payment.PaymentStep
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import state.observable.Observer
import ui.EventsLoop

internal class ReaderRegistry(private val eventsLoop: EventsLoop) : ReaderListener {

    /**
     * Tag-to-monitor map; every read and write happens inside synchronized(this).
     */
    private val readers = mutableMapOf<String, ReaderTxMonitor>()

    /**
     * The entry is removed under the lock but unsubscribed after it, so observer removal never
     * runs while the registry lock is held; an unknown tag does nothing.
     */
    override fun onTagLost(tag: String) {
        var monitor: ReaderTxMonitor? = null
        synchronized(this) {
            monitor = readers.remove(tag)
        }
        monitor?.unsubscribe()
    }

    override fun onTagDetected(tag: String, model: ReaderModel, reader: CommandHandler) {
        // Only Mirivo models are monitored. For other models nothing is registered, so onTagLost
        // later finds no entry.
        when (model) {
            ReaderModel.MirivoV3,
            ReaderModel.MirivoV1,
            ReaderModel.MirivoV2,
            ReaderModel.MirivoTouchV1, -> {
                val monitor: ReaderTxMonitor
                synchronized(this) {
                    // Detecting a tag that is still registered throws, so onTagLost must come
                    // before the same tag is detected again.
                    if (tag in readers) {
                        throw AssertionError("Reader with tag '$tag' already registered")
                    }
                    monitor = ReaderTxMonitor(model, reader)
                    readers[tag] = monitor
                }
                // Subscribes outside the lock; events then reach the monitor on eventsLoop.
                monitor.subscribe(eventsLoop)
            }
            else -> Unit
        }
    }

    private sealed class TxState {
        object IdleState : TxState()
        class StepState(val step: String) : TxState()
    }

    /**
     * Tracks one reader's transaction step from its event stream; subscribe and unsubscribe work
     * on the same single stateListener.
     */
    class ReaderTxMonitor(
        private val model: ReaderModel,
        private val reader: CommandHandler,
        private val logger: Logger = Logger.create("ReaderTransactionMonitor"),
    ) {

        private val name = "DisconnectOnTx"

        /**
         * Only the listener's callbacks change this, and they all run on the loop passed to
         * subscribe.
         */
        private var state: TxState = TxState.IdleState

        /**
         * Three payment steps enter a named step. Five reader events log an error if a step is in
         * progress and then reset. Session events leave the state alone, and any other event
         * resets silently.
         */
        private val stateListener: Observer<ReaderEvent> = object : Observer<ReaderEvent> {
            override fun onChanged(event: ReaderEvent) {
                when (event) {
                    is PaymentStep.PaymentWithConfig -> beginAuthorizing()
                    is PaymentStep.PaymentWithAmount -> beginPinEntrance()
                    is PaymentStep.PaymentConfigFlagged -> beginValidating()
                    is ReaderEvent.PaymentStartedEvent -> logAndReset("Sleeping")
                    is ReaderEvent.ReaderDisconnectedEvent -> logAndReset("Disconnected")
                    is ReaderEvent.ReaderConnectedEvent -> logAndReset("Disconnecting")
                    is ReaderEvent.IdleEvent -> logAndReset("Invalid")
                    is ReaderEvent.ReaderErrorEvent -> logAndReset("FallingInSleep")
                    is ReaderEvent.ReaderSessionEvent -> Unit
                    else -> setIdle()
                }
            }
        }

        fun subscribe(eventsLoop: EventsLoop) {
            reader.state.observe(stateListener, eventsLoop)
        }

        fun unsubscribe() {
            reader.state.removeObserver(stateListener)
        }

        private fun beginAuthorizing() {
            state = TxState.StepState("Authorizing")
        }

        /**
         * For example, with MirivoV2 in PinEntrance, a disconnect logs "[MirivoV2]PinEntrance ->
         * Disconnected". The state always ends idle.
         */
        private fun logAndReset(stateName: String) {
            val current = state
            if (current is TxState.StepState) {
                logger.error(
                    "Reader disconnected during tx",
                    ComponentException(
                        tag = name,
                        message = "[$model]${current.step} -> $stateName"
                    )
                )
            }
            state = TxState.IdleState
        }

        private fun setIdle() {
            state = TxState.IdleState
        }

        private fun beginPinEntrance() {
            state = TxState.StepState("PinEntrance")
        }

        private fun beginValidating() {
            state = TxState.StepState("Validating")
        }
    }
}
