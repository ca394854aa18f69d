/*
 * Defines the contract for spoken payment feedback: update receives the payment feature, and
 * speechDelegate does the announcing, pluralizing and configuring. Nested types describe the
 * feedback states (initial, not active, initializing, speaking, silence), events for changes to
 * the transaction list or to a single transaction's state, and the payment stages that
 * PaymentMessageMaps keys its messages and labels by. The companion's create returns a
 * PaymentsAccessibilityManagerImpl built from a Context, a SpeechDelegate and an EventsLoop.
 */
package app.cardreader.feedback

import accessibility.PaymentsAccessibilityManagerImpl
import android.content.Context
import cardreader.AccessibilityConfiguration
import cardreader.AccessibilityMode
import com.torlatro.sdk.feature.cardreader.payment.PaymentFeature
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import com.torlatro.sdk.feature.cardreader.payment.Transaction.TransactionState
import ui.EventsLoop

interface PaymentFeedback {

    fun update(transactions: PaymentFeature)

    val speechDelegate: SpeechDelegate

    /**
     * Each toString prints only the state name and the number of transactions, never their
     * contents.
     */
    sealed class FeedbackState {

        object InitialState : FeedbackState() {
            override fun toString(): String {
                return "Initial"
            }
        }

        class NotActiveState(val transactions: List<Transaction>) : FeedbackState() {
            override fun toString(): String {
                return "NotActive(${transactions.size})"
            }
        }

        class InitializingState(val transactions: List<Transaction>) : FeedbackState() {
            override fun toString(): String {
                return "Initializing(${transactions.size})"
            }
        }

        /**
         * Only SpeakingState carries a message and its id, which match the arguments of
         * SpeechDelegate.announce. SilenceState keeps the mode and configuration without a
         * message.
         */
        class SpeakingState(
            val transactions: List<Transaction>,
            val mode: AccessibilityMode,
            val config: AccessibilityConfiguration,
            val messageId: Long,
            val message: CharSequence
        ) : FeedbackState() {
            override fun toString(): String {
                return "Speaking(${transactions.size})"
            }
        }

        class SilenceState(
            val transactions: List<Transaction>,
            val mode: AccessibilityMode,
            val config: AccessibilityConfiguration
        ) : FeedbackState() {
            override fun toString(): String {
                return "Silence(${transactions.size})"
            }
        }
    }

    sealed class PaymentEvent {
        /**
         * finished is private, so outside code sees only its size, through toString; consumers
         * read active.
         */
        class TransactionsChanged(val active: List<Transaction>, private val finished: List<Transaction>) :
            PaymentEvent() {

            override fun toString(): String {
                return "TransactionsChanged(${active.size}, ${finished.size})"
            }
        }

        class TransactionChanged(
            val state: TransactionState
        ) : PaymentEvent() {
            override fun toString(): String {
                return "TransactionChanged($state)"
            }
        }
    }

    /**
     * PaymentMessageMaps gives every stage a message but gives no label to ConfirmOnDevice,
     * SelectApp, CardRead, Authorizing, SignatureNoChip or SignatureChip, so label lookups for
     * those six return null.
     */
    enum class PaymentStage {
        WaitingForCard,
        TryAnotherCard,
        PresentChip,
        ConfirmOnDevice,
        SelectApp,
        CardRead,
        Authorizing,
        WrongPin,
        LastPinAttempt,
        Approved,
        ApprovedWithTip,
        SignatureNoChip,
        SignatureChip,
        RemoveCard,
        Declined,
        Canceled,
        SelectPercentageTipping
    }

    companion object PaymentFeedbackFactory {
        val factory: PaymentFeedbackFactory get() = this

        fun create(
            context: Context,
            bluepadWrapper: SpeechDelegate,
            eventsLoop: EventsLoop
        ): PaymentFeedback {
            return PaymentsAccessibilityManagerImpl(context, bluepadWrapper, eventsLoop)
        }
    }
}
