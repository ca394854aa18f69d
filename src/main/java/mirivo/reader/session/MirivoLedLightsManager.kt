/*
 * Turns payment state into calls that show or hide LED lights, using a small reducer. observe
 * subscribes to the PaymentFeature's state, and every transaction-list update and per-transaction
 * state change becomes a LedLightsAction. applyAction reduces that action against the current
 * LedLightsState inside MutableState.update. mutate, registered as the change callback, toggles
 * visibility when the state enters or leaves Visible. It also adds or removes the per-transaction
 * observer, so only transactions in the latest list are watched. All observers are delivered on
 * the given EventsLoop.
 */
package mirivo.reader.session

import com.torlatro.sdk.feature.cardreader.payment.PaymentFeature
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import com.torlatro.sdk.feature.cardreader.payment.Transaction.TransactionState.AuthorizingState
import com.torlatro.sdk.feature.cardreader.payment.Transaction.TransactionState.CompletedState
import com.torlatro.sdk.feature.cardreader.payment.Transaction.TransactionState.FailedState
import com.torlatro.sdk.feature.cardreader.payment.Transaction.TransactionState.LoadingReadersState
import com.torlatro.sdk.feature.cardreader.payment.Transaction.TransactionState.PresentCardState
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import mirivo.reader.session.LedLightsManager.LedLightsAction
import mirivo.reader.session.LedLightsManager.LedLightsState
import app.logging3.Logger
import state.observable.MutableState
import state.observable.Observer
import ui.EventsLoop
import java.util.UUID

class MirivoLedLightsManager(
    private val visibilityChanger: (visible: Boolean) -> Unit,
    private val eventsLoop: EventsLoop,
) : LedLightsManager {

    /**
     * No transaction observer exists while in InitialState, so a TransactionChanged here raises
     * AssertionError; the first list update always leads to Hidden.
     */
    private fun reduceInitial(
        current: LedLightsState.InitialState,
        action: LedLightsAction,
    ): LedLightsState.LedLightsHidden =
        when (action) {
            is LedLightsAction.TransactionChanged -> throw AssertionError("Unexpected in state $current")
            is LedLightsAction.TransactionsChanged -> LedLightsState.LedLightsHidden(action.active)
        }

    /**
     * Only a card prompt on a MirivoTouchV1 turns the LEDs on, recording that transaction's id.
     */
    private fun reduceHidden(
        current: LedLightsState.LedLightsHidden,
        action: LedLightsAction,
    ): LedLightsState =
        when (action) {
            is LedLightsAction.TransactionChanged -> {
                when (val state = action.state) {
                    is PresentCardState -> {
                        when (state.readerInfo.model) {
                            // The LED list starts with only this transaction's id; other reader
                            // models keep the lights off.
                            ReaderModel.MirivoTouchV1 -> LedLightsState.LedLightsVisible(current.transactions, listOf(state.info.id))
                            else -> current
                        }
                    }

                    else -> current
                }
            }

            is LedLightsAction.TransactionsChanged -> LedLightsState.LedLightsHidden(action.active)
        }

    /**
     * Another MirivoTouchV1 card prompt adds its id, and the authorizing, loading-readers, failed
     * and completed states each release that transaction's id.
     */
    private fun reduceVisible(
        current: LedLightsState.LedLightsVisible,
        action: LedLightsAction,
    ): LedLightsState =
        when (action) {
            is LedLightsAction.TransactionChanged -> {
                when (val state = action.state) {
                    is PresentCardState -> {
                        when (state.readerInfo.model) {
                            // Plain list append, so a second prompt from the same transaction adds
                            // its id twice; withoutLed later removes all copies at once.
                            ReaderModel.MirivoTouchV1 ->
                                LedLightsState.LedLightsVisible(current.transactions, current.leds + state.info.id)

                            else -> current
                        }
                    }

                    is AuthorizingState -> withoutLed(current.leds, state.info.id, current.transactions)
                    is LoadingReadersState -> withoutLed(current.leds, state.info.id, current.transactions)
                    is FailedState -> withoutLed(current.leds, state.info.id, current.transactions)
                    is CompletedState -> withoutLed(current.leds, state.info.id, current.transactions)
                    else -> current
                }
            }

            is LedLightsAction.TransactionsChanged -> {
                // Keeps only ids whose transaction is still active. With leds [A, B] and only B
                // active, the result is Visible with [B]; with neither active, it is Hidden.
                val leds = current.leds.filter { led -> action.active.any { it.id == led } }
                leds
                    .takeIf { it.isEmpty() }
                    ?.let { LedLightsState.LedLightsHidden(action.active) }
                    ?: LedLightsState.LedLightsVisible(action.active, leds)
            }
        }

    /**
     * Drops every occurrence of remove, and falls back to Hidden once no id is left. For example,
     * leds [A] minus A gives Hidden; an id that isn't present keeps the state Visible with the
     * same leds.
     */
    private fun withoutLed(leds: List<UUID>, remove: UUID, transactions: List<Transaction>): LedLightsState {
        val remaining = leds.filter { it != remove }
        return remaining
            .takeIf { it.isEmpty() }
            ?.let { LedLightsState.LedLightsHidden(transactions) }
            ?: LedLightsState.LedLightsVisible(transactions, remaining)
    }

    /**
     * Picks the reducer by the current state type, and each reducer returns a new state rather
     * than changing the old one.
     */
    internal fun reduce(current: LedLightsState, action: LedLightsAction): LedLightsState =
        when (current) {
            is LedLightsState.InitialState -> reduceInitial(current, action)
            is LedLightsState.LedLightsHidden -> reduceHidden(current, action)
            is LedLightsState.LedLightsVisible -> reduceVisible(current, action)
        }

    /**
     * Starts in InitialState, and mutate is handed the old and new state on each change.
     */
    private val state: MutableState<LedLightsState> = MutableState.create(
        LedLightsState.InitialState,
        ::mutate
    )

    internal fun mutate(old: LedLightsState, new: LedLightsState) {
        // These checks fire only on a change of visibility, so Visible to Visible or Hidden to
        // Hidden makes no call.
        if (old !is LedLightsState.LedLightsVisible && new is LedLightsState.LedLightsVisible) {
            visibilityChanger(true)
        }
        if (old is LedLightsState.LedLightsVisible && new !is LedLightsState.LedLightsVisible) {
            visibilityChanger(false)
        }
        // InitialState counts as having no transactions, so the first list subscribes to all of
        // them.
        val transactionsOld = when (old) {
            is LedLightsState.InitialState -> listOf()
            is LedLightsState.LedLightsHidden -> old.transactions
            is LedLightsState.LedLightsVisible -> old.transactions
        }
        val transactionsNew = when (new) {
            is LedLightsState.InitialState -> listOf()
            is LedLightsState.LedLightsHidden -> new.transactions
            is LedLightsState.LedLightsVisible -> new.transactions
        }
        // Diffs by equality: transactions that left the list lose the listener, and ones present
        // in both keep their single subscription.
        transactionsOld
            .filter { it !in transactionsNew }
            .forEach {
                it.state.removeObserver(transactionStateListener)
            }
        transactionsNew
            .filter { it !in transactionsOld }
            .forEach {
                // Each newly listed transaction gets the shared listener, with delivery on
                // eventsLoop.
                it.state.observe(transactionStateListener, eventsLoop)
            }
    }

    private fun dispatch(action: LedLightsAction) {
        applyAction(action)
    }

    /**
     * The reduction runs inside update, and every transition is logged with the toString forms,
     * which show counts rather than contents.
     */
    private fun applyAction(action: LedLightsAction) {
        state.update { old ->
            reduce(old, action).also {
                Logger.create("MirivoLedLightsManager").log(
                    "State: $old -> $it: Action: $action"
                )
            }
        }
    }

    /**
     * An empty payment state becomes empty lists, so a Visible state falls to Hidden and every
     * transaction observer is removed.
     */
    private val transactionsStateListener: Observer<PaymentFeature.PaymentState> = Observer { state ->
        when (state) {
            is PaymentFeature.PaymentState.EmptyPaymentState -> dispatch(
                LedLightsAction.TransactionsChanged(listOf(), listOf())
            )

            is PaymentFeature.PaymentState.TransactionsPaymentState -> dispatch(
                LedLightsAction.TransactionsChanged(
                    state.activeTransactions,
                    state.finishedTransactions
                )
            )
        }
    }

    /**
     * One listener instance is shared by all transactions, which is what lets removeObserver in
     * mutate detach it.
     */
    private val transactionStateListener: Observer<Transaction.TransactionState> = Observer { state ->
        dispatch(LedLightsAction.TransactionChanged(state))
    }

    /**
     * Only the feature-level state is observed here; per-transaction observers come from mutate
     * once a list arrives.
     */
    override fun observe(transactions: PaymentFeature) {
        transactions.state.observe(transactionsStateListener, eventsLoop)
    }
}
