/*
 * Defines a state machine that locks the system UI while certain card transactions run: its
 * states, the actions that drive it, and a factory that builds SystemUiLockerImpl. subscribe feeds
 * it a PaymentFeature's transaction lists, which become TransactionsChanged actions. Each tracked
 * transaction's own state becomes a TransactionChanged action.
 */
package mirivo.reader.session

import com.torlatro.sdk.feature.cardreader.payment.PaymentFeature
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import com.torlatro.sdk.feature.cardreader.payment.Transaction.TransactionState
import ui.EventsLoop
import java.util.UUID

interface SystemUiLocker {
    companion object Factory : (ReaderLifecycleListener, EventsLoop) -> SystemUiLocker {
        override fun invoke(systemUi: ReaderLifecycleListener, eventsLoop: EventsLoop): SystemUiLocker {
            return SystemUiLockerImpl(systemUi, eventsLoop)
        }
    }

    fun subscribe(instance: PaymentFeature)

    sealed class LockerState {
        // locks holds the ids of transactions that hold the lock; the reducer switches to
        // UiNotLocked rather than keep this list empty.
        class UiLocked(val transactions: List<Transaction>, val locks: List<UUID>) : LockerState() {
            override fun toString(): String = "UiLocked(${transactions.size}, ${locks.size})"
        }

        class UiNotLocked(val transactions: List<Transaction>) : LockerState() {
            override fun toString(): String = "UiNotLocked(${transactions.size})"
        }

        // State before the first transaction list arrives; only TransactionsChanged may leave it.
        object Initial : LockerState() {
            override fun toString(): String = "Initial"
        }
    }

    sealed class LockerAction {
        class TransactionsChanged(val activeTransactions: List<Transaction>, private val finishedTransactions: List<Transaction>) : LockerAction() {
            override fun toString(): String =
                "TransactionsChanged(${activeTransactions.size}, ${finishedTransactions.size})"
        }

        class TransactionChanged(val state: TransactionState) : LockerAction() {
            override fun toString(): String = "TransactionChanged($state)"
        }
    }
}
