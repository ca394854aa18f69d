/*
 * Declares the contract for a manager that watches a PaymentFeature and switches LED lights, plus
 * the states and actions its reducer uses. The companion's factory is LedLightsManagerFactory,
 * which builds the manager from a visibility callback and an EventsLoop. The state starts as
 * InitialState and then moves between LedLightsHidden and LedLightsVisible. Actions carry either a
 * new transaction list or one transaction's state change.
 */
package mirivo.reader.session

import com.torlatro.sdk.feature.cardreader.payment.PaymentFeature
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import ui.EventsLoop
import java.util.UUID

interface LedLightsManager {

    companion object {
        /**
         * Default factory, which always builds a MirivoLedLightsManager.
         */
        val factory: (
            ledLightsVisibilityChanger: (visible: Boolean) -> Unit,
            eventsLoop: EventsLoop,
        ) -> LedLightsManager =
            LedLightsManagerFactory
    }

    object LedLightsManagerFactory : (
        (Boolean) -> Unit,
        EventsLoop,
    ) -> LedLightsManager {
        override fun invoke(
            ledLightsVisibilityChanger: (Boolean) -> Unit,
            eventsLoop: EventsLoop,
        ): LedLightsManager =
            MirivoLedLightsManager(
                ledLightsVisibilityChanger,
                eventsLoop
            )
    }

    sealed class LedLightsState {
        object InitialState : LedLightsState() {
            override fun toString(): String = "Initial"
        }

        /**
         * Holds the latest active transaction list while no transaction has the lights on.
         */
        class LedLightsHidden(val transactions: List<Transaction>) : LedLightsState() {
            override fun toString(): String = "LedLightsHidden(${transactions.size})"
        }

        /**
         * leds holds the ids of the transactions that turned the lights on, so they stay on until
         * every one of them has moved on.
         */
        class LedLightsVisible(
            val transactions: List<Transaction>,
            val leds: List<UUID>
        ) : LedLightsState() {
            override fun toString(): String = "LedLightsVisible(${transactions.size})"
        }
    }

    sealed class LedLightsAction {
        /**
         * finished is kept only for the log text in toString, and no reducer reads it.
         */
        class TransactionsChanged(val active: List<Transaction>, private val finished: List<Transaction>) : LedLightsAction() {
            override fun toString(): String = "TransactionsChanged(${active.size}, ${finished.size})"
        }

        class TransactionChanged(val state: Transaction.TransactionState) : LedLightsAction() {
            override fun toString(): String = "TransactionChanged($state)"
        }
    }

    /**
     * The shown implementation only subscribes to the feature's state here.
     */
    fun observe(transactions: PaymentFeature)
}
