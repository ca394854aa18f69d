/*
 * Keeps card payment transactions in a reducer-driven state and publishes the active ones.
 * dispatch runs reduce on the current state, and mutate, the state's change callback, compares old
 * and new active lists by id to attach or detach the transaction listener and copies the active
 * list into a StateFlow. A schedule action builds and starts a Transaction. When that transaction
 * reports completed or failed, the listener dispatches TransactionFinishedAction, which moves it
 * from the active list to a bounded finished list. In the empty state, only scheduling is
 * accepted.
 */
package com.torlatro.sdk.feature.cardreader.payment

import app.cardpayment.TransactionsManager as transactionsManager
import app.cardreader.feedback.AccessibilityFeedback
import app.logging3.Logger as Logger2
import app.payment.config.TippingStore
import cardreader.ReaderListener
import com.torlatro.sdk.feature.cardreader.payment.PaymentFeature.PaymentAction
import com.torlatro.sdk.feature.cardreader.payment.PaymentFeature.PaymentAction.ScheduleTransactionAction
import com.torlatro.sdk.feature.cardreader.payment.PaymentFeature.PaymentAction.TransactionFinishedAction
import com.torlatro.sdk.feature.cardreader.payment.PaymentFeature.PaymentState
import com.torlatro.sdk.feature.cardreader.payment.PaymentFeature.PaymentState.EmptyPaymentState
import com.torlatro.sdk.feature.cardreader.payment.PaymentFeature.PaymentState.TransactionsPaymentState
import com.torlatro.sdk.feature.cardreader.payment.Transaction.TransactionAction
import com.torlatro.sdk.feature.cardreader.payment.Transaction.TransactionState
import kotlinx.coroutines.flow.MutableStateFlow
import state.observable.MutableState
import state.observable.Observable
import state.observable.Observer
import ui.EventsLoop
import java.util.UUID
import kotlin.math.max

/**
 * maxFinishedTransactions caps the finished list; with the default of 1, only the most recently
 * finished transaction is kept.
 */
internal class TransactionsManager(
    override val readers: List<ReaderListener>,
    override val store: TippingStore,
    private val eventsLoop: EventsLoop,
    private val transactionFactory: (id: UUID, reference: TransactionReference) -> Transaction,
    private val transactionAccessibilityFactory: AccessibilityFeedback,
    private val deviceNameProvider: () -> String,
    private val maxFinishedTransactions: Int = 1
) : PaymentFeature {

    private val mutableState = MutableState.create<PaymentState>(EmptyPaymentState, ::mutate)

    /**
     * Mirrors the active transactions of the current state and is written only in mutate, so it
     * lags no further than one state change.
     */
    override val transactions = MutableStateFlow(listOf<Transaction>())

    override val state: Observable<PaymentState> = mutableState

    /**
     * The listener is delivered on eventsLoop; completed and failed both lead to the same finish
     * action by id, and all other transaction states are ignored.
     */
    private val transactionStateListener = Observer { txState: TransactionState ->
        when (txState) {
            is TransactionState.CompletedState -> dispatch(TransactionFinishedAction(txState.info.id))
            is TransactionState.FailedState -> dispatch(TransactionFinishedAction(txState.info.id))
            else -> {}
        }
    }

    override fun dispatch(action: PaymentAction) {
        // reduce runs inside update, so an InvalidActionError thrown by reduce propagates out of
        // dispatch.
        mutableState.update {
            reduce(it, action).also { newState ->
                Logger2.transactionsManager.debug("State $it -> $newState. Action: $action")
            }
        }
    }

    // Stops observing transactions that left the active list and starts observing newly added ones
    internal fun mutate(old: PaymentState, new: PaymentState) {
        // An empty state counts as having no active transactions, so the first scheduled
        // transaction appears only in the new list.
        val oldTransactions = when (old) {
            is EmptyPaymentState -> listOf()
            is TransactionsPaymentState -> old.activeTransactions
        }

        val newTransactions = when (new) {
            is EmptyPaymentState -> listOf()
            is TransactionsPaymentState -> new.activeTransactions
        }

        // The diff goes by id rather than by instance. For example, old [A, B] and new [B, C] stop
        // observing A and start observing C, while B keeps its observer.
        oldTransactions.asSequence()
            .filterNot { oldTx -> newTransactions.any { newTx -> oldTx.id == newTx.id } }
            .forEach { it.state.removeObserver(transactionStateListener) }

        newTransactions.asSequence()
            .filterNot { newTx -> oldTransactions.any { oldTx -> newTx.id == oldTx.id } }
            .forEach { it.state.observe(transactionStateListener, eventsLoop) }

        // An empty state publishes an empty list rather than leaving the previous one.
        transactions.value = (new as? TransactionsPaymentState)?.activeTransactions ?: listOf()
    }

    internal fun reduce(state: PaymentState, action: PaymentAction): PaymentState {
        return when (state) {
            is EmptyPaymentState -> reduceEmpty(state, action)
            is TransactionsPaymentState -> reduceWithTransactions(state, action)
        }
    }

    private fun reduceEmpty(state: EmptyPaymentState, action: PaymentAction): PaymentState {
        // Any action other than scheduling in the empty state throws InvalidActionError.
        return when (action) {
            is ScheduleTransactionAction ->
                createTransaction(action.amount, action.reference, action.tippingConfiguration, action.features)
                    .let { transaction ->
                        TransactionsPaymentState(listOf(transaction), listOf())
                    }

            else -> throw InvalidActionError(state, action)
        }
    }

    private fun reduceWithTransactions(
        state: TransactionsPaymentState,
        action: PaymentAction
    ): PaymentState {
        // Scheduling appends the new transaction after the existing active ones and leaves the
        // finished list untouched.
        return when (action) {
            is ScheduleTransactionAction ->
                TransactionsPaymentState(
                    state.activeTransactions +
                            createTransaction(
                                action.amount,
                                action.reference,
                                action.tippingConfiguration,
                                action.features
                            ),
                    state.finishedTransactions
                )

            is TransactionFinishedAction -> {
                // An id that is not active, such as one already finished, leaves the state
                // unchanged, so a repeated finish for the same transaction is ignored.
                val finishedTransaction = state.activeTransactions
                    .firstOrNull { tx -> tx.id == action.transactionId }

                if (finishedTransaction != null) {
                    finishedTransaction.state.removeObserver(transactionStateListener)
                    // The state never returns to EmptyPaymentState, even when the last active
                    // transaction finishes. For example, with one finished entry and a limit of 1,
                    // drop(max(0, 1 - 1 + 1)) = drop(1) keeps only the new one.
                    TransactionsPaymentState(
                        state.activeTransactions - finishedTransaction,
                        state.finishedTransactions.trimTransactions(
                            finishedTransaction,
                            maxFinishedTransactions
                        )
                    )
                } else {
                    state
                }
            }
        }
    }

    private fun createTransaction(
        amount: Long,
        transactionReference: TransactionReference,
        tippingConfiguration: InternalTippingConfiguration?,
        features: Long
    ): Transaction {
        // The client metadata id is added before the params and the transaction are built, so both
        // use the same reference.
        val reference = withClientId(transactionReference)
        // features is a bit set of payment options
        val gratuity = when {
            (features and 1L) == 1L -> PaymentTransaction.RequestHandler
            // Bit 1 forces a gratuity request whatever the configuration. Otherwise tipping needs
            // a configuration that reports itself as configured, and a null configuration gives no
            // gratuity request.
            tippingConfiguration?.isTippingConfigured == true -> PaymentTransaction.RequestHandler
            else -> null
        }

        // The params carry no signature, receipt or keyboard flags, so only the tipping bit is
        // read here.
        val params = PaymentParams.create(
            id = UUID.randomUUID(),
            amount = amount,
            reference = reference,
            gratuity = gratuity,
            restartOnTimeout = false,
            isInstalmentsEnabled = false,
            isAuthInFlowEnabled = false,
            accessibilityMode = null
        )

        // The factory gets params.id, so the transaction's id matches the random UUID in its
        // params, and the id diff in mutate and the finish lookup both rely on that.
        val transaction = transactionFactory(params.id, reference)

        // The transaction is started here, inside reduce, before mutate attaches the state
        // listener to it.
        transaction.perform(TransactionAction.StartAction(params))

        return transaction
    }

    /**
     * deviceNameProvider is called for every transaction, so a changed id takes effect on the next
     * one.
     */
    internal fun withClientId(reference: TransactionReference): TransactionReference {
        return reference.withPayPalClientMetaDataId(deviceNameProvider())
    }

    // Drops the oldest entries so that, with the new one appended, at most [take] remain
    private fun List<Transaction>.trimTransactions(
        transaction: Transaction,
        take: Int
    ): List<Transaction> = asSequence().drop(max(0, size - take + 1)).plus(transaction).toList()

    /**
     * The message names the state by its class's simple name and the action by its toString.
     */
    class InvalidActionError(state: PaymentState, action: PaymentAction) :
        AssertionError("Invalid action $action in state ${state.javaClass.simpleName}")
}
