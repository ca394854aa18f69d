/*
 * Runs the UI lock state machine by turning payment list changes and single transaction state
 * changes into actions. Each action is reduced to a new LockerState held in a MutableState created
 * with mutate. mutate calls the system UI listener on entering or leaving UiLocked and moves the
 * shared transaction observer onto exactly the transactions in the new state. subscribe must be
 * called first, since Initial accepts only a transaction list.
 */
package mirivo.reader.session

import app.logging3.Logger as Logger2
import com.torlatro.sdk.feature.cardreader.payment.PaymentFeature
import com.torlatro.sdk.feature.cardreader.payment.PaymentFeature.PaymentState
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import com.torlatro.sdk.feature.cardreader.payment.Transaction.TransactionState
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import mirivo.reader.session.SystemUiLocker.LockerAction
import mirivo.reader.session.SystemUiLocker.LockerState
import state.observable.MutableState
import state.observable.Observer
import ui.EventsLoop
import java.util.UUID

internal class SystemUiLockerImpl(private val systemUi: ReaderLifecycleListener, private val eventsLoop: EventsLoop) : SystemUiLocker {
    private val stateHolder = MutableState.create<LockerState>(LockerState.Initial, ::mutate)

    private val transactionsObserver: Observer<PaymentState> = object : Observer<PaymentState> {
        override fun onChanged(transactions: PaymentState) {
            when (transactions) {
                is PaymentState.EmptyPaymentState ->
                    applyAction(LockerAction.TransactionsChanged(emptyList(), emptyList()))
                is PaymentState.TransactionsPaymentState ->
                    applyAction(LockerAction.TransactionsChanged(transactions.activeTransactions, transactions.finishedTransactions))
            }
        }
    }

    /**
     * One observer instance is shared by all tracked transactions; mutate attaches and detaches it
     * per transaction.
     */
    private val stateObserver: Observer<TransactionState> =
        object : Observer<TransactionState> {
            override fun onChanged(state: TransactionState) {
                applyAction(LockerAction.TransactionChanged(state))
            }
        }


    override fun subscribe(instance: PaymentFeature) {
        instance.state.observe(transactionsObserver, eventsLoop)
    }

    /**
     * The reducer runs inside stateHolder.update, and each transition is logged with its old
     * state, new state and action.
     */
    private fun applyAction(action: LockerAction) {
        this.stateHolder.update(fun(old: LockerState): LockerState {
            val new = reduce(old, action)

            Logger2.of("SystemUiLocker").log("State: $old -> $new: Action: $action")

            return new
        })
    }

    /**
     * A pure function of state and action: it reads no fields and has no side effects, which are
     * all left to mutate.
     */
    internal fun reduce(state: LockerState, action: LockerAction): LockerState {
        return when (state) {
            is LockerState.Initial -> reduceInitial(state, action)
            is LockerState.UiNotLocked -> reduceUiNotLocked(state, action)
            is LockerState.UiLocked -> reduceUiLocked(state, action)
        }
    }

    /**
     * Transaction list updates replace the list without locking; only a TransactionChanged
     * carrying PreparingState can lock, and it starts a new lock list with that one id.
     */
    private fun reduceUiNotLocked(state: LockerState.UiNotLocked, action: LockerAction): LockerState {
        return when (action) {
            is LockerAction.TransactionsChanged ->
                LockerState.UiNotLocked(action.activeTransactions)
            is LockerAction.TransactionChanged ->
                when (val transactionState = action.state) {
                    is TransactionState.PreparingState ->
                        when (transactionState.readerInfo.model) {
                            // Only a MirivoTouchV1 reader entering PreparingState takes a lock.
                            // The lock key is params.id, which reduceUiLocked later compares with
                            // Transaction.id.
                            ReaderModel.MirivoTouchV1 ->
                                LockerState.UiLocked(state.transactions, listOf(transactionState.info.id))
                            else -> state
                        }
                    else -> state
                }
        }
    }

    private fun reduceUiLocked(state: LockerState.UiLocked, action: LockerAction): LockerState {
        return when (action) {
            is LockerAction.TransactionsChanged -> {
                // Keep only the locks whose transaction is still active
                val newLocks = mutableListOf<UUID>()

                // Example: locks [A, B] with active transactions [B, C] keep [B] and stay locked;
                // with active [C] no lock survives and the UI unlocks.
                for (lock in state.locks) {
                    val isExists = action.activeTransactions.any { i -> i.id == lock }

                    if (isExists) {
                        newLocks.add(lock)
                    }
                }

                if (newLocks.isEmpty()) {
                    LockerState.UiNotLocked(action.activeTransactions)
                } else {
                    LockerState.UiLocked(action.activeTransactions, newLocks)
                }
            }
            is LockerAction.TransactionChanged -> {
                // Loading readers, failure and completion each release that transaction's lock;
                // any other state leaves the locker unchanged.
                when (val transactionState = action.state) {
                    is TransactionState.LoadingReadersState ->
                        removeLock(state.locks, transactionState.info.id, state.transactions)
                    is TransactionState.PreparingState ->
                        when (transactionState.readerInfo.model) {
                            // A repeated PreparingState for the same id appends it again;
                            // removeLock drops every copy at once.
                            ReaderModel.MirivoTouchV1 ->
                                LockerState.UiLocked(state.transactions, state.locks + transactionState.info.id)
                            else -> state
                        }
                    is TransactionState.FailedState ->
                        removeLock(state.locks, transactionState.info.id, state.transactions)
                    is TransactionState.CompletedState ->
                        removeLock(state.locks, transactionState.info.id, state.transactions)
                    else -> state
                }
            }
        }
    }

    /**
     * Removes every occurrence of paramsId and keeps the rest in order, so [A, B, A] minus A gives
     * [B]. The transaction list is carried over unchanged, so mutate adds or drops no observers.
     */
    private fun removeLock(locks: List<UUID>, paramsId: UUID, transactions: List<Transaction>): LockerState {
        val newLocks = mutableListOf<UUID>()

        for (lock in locks) {
            if (lock == paramsId) {
                continue
            }

            newLocks.add(lock)
        }

        // An empty lock list is never stored; it becomes UiNotLocked, which fires onDisconnected
        // in mutate.
        if (newLocks.isEmpty()) {
            return LockerState.UiNotLocked(transactions)
        }

        return LockerState.UiLocked(transactions, newLocks)
    }

    /**
     * Any TransactionChanged here throws; observers cannot send one, because no transaction is
     * observed while in Initial.
     */
    private fun reduceInitial(state: LockerState.Initial, action: LockerAction): LockerState.UiNotLocked {
        return when (action) {
            is LockerAction.TransactionsChanged -> LockerState.UiNotLocked(action.activeTransactions)
            else -> throw AssertionError("Unexpected in state $state")
        }
    }

    /**
     * Takes the old and new state; a change from UiLocked to UiLocked, such as adding a second
     * lock, calls neither onConnected nor onDisconnected.
     */
    internal fun mutate(old: LockerState, new: LockerState) {
        // Toggle the system UI when entering or leaving the locked state
        if (old !is LockerState.UiLocked && new is LockerState.UiLocked) {
            systemUi.onConnected()
        }

        if (old is LockerState.UiLocked && new !is LockerState.UiLocked) {
            systemUi.onDisconnected()
        }

        val oldTransactions: List<Transaction> = when (old) {
            is LockerState.Initial -> emptyList()
            is LockerState.UiLocked -> old.transactions
            is LockerState.UiNotLocked -> old.transactions
        }

        val newTransactions: List<Transaction> = when (new) {
            is LockerState.Initial -> emptyList()
            is LockerState.UiLocked -> new.transactions
            is LockerState.UiNotLocked -> new.transactions
        }

        // Observe only the transactions tracked by the new state
        val removedTransactions = mutableListOf<Transaction>()
        val addedTransactions = mutableListOf<Transaction>()

        // Membership uses contains, so Transaction equality decides whether an entry is the same
        // one; each check scans the whole other list.
        for (i in oldTransactions) {
            if (newTransactions.contains(i)) {
                continue
            }

            removedTransactions.add(i)
        }

        for (i in newTransactions) {
            if (oldTransactions.contains(i)) {
                continue
            }

            addedTransactions.add(i)
        }

        // Removed transactions stop reporting, so later TransactionChanged events come only from
        // transactions in the new state.
        for (i in removedTransactions) {
            i.state.removeObserver(stateObserver)
        }

        for (i in addedTransactions) {
            i.state.observe(stateObserver, eventsLoop)
        }
    }
}
