/*
 * Drives one card-payment refund through a state machine. Intents enter through dispatch, reduce
 * maps the current state and intent to the next state, and mutate reacts to each transition by
 * attaching or detaching observers and asking the refunds manager to schedule the refund. Updates
 * from the refunds manager and the chosen refund come back as RefundsIntent values through two
 * observers. The flow is Start, connect to the manager, find or schedule the refund, then follow
 * it to waiting, refunding, failed or completed. Stop returns to Initial from any state.
 */
package app.refunds2

import app.logging3.Logger as Logger2
import app.mvi.StateIntentStore
import app.refunds2.PaymentRefundsViewModel.Intent.Accept
import app.refunds2.PaymentRefundsViewModel.Intent.Confirm
import app.refunds2.PaymentRefundsViewModel.Intent.RefundsIntent
import app.refunds2.PaymentRefundsViewModel.Intent.RefundsIntent.EmptyRefunds
import app.refunds2.PaymentRefundsViewModel.Intent.RefundsIntent.HasRefunds
import app.refunds2.PaymentRefundsViewModel.Intent.RefundsIntent.RefundCompleted
import app.refunds2.PaymentRefundsViewModel.Intent.RefundsIntent.RefundFailed
import app.refunds2.PaymentRefundsViewModel.Intent.RefundsIntent.RefundStarted
import app.refunds2.PaymentRefundsViewModel.Intent.RefundsIntent.RefundWaiting
import app.refunds2.PaymentRefundsViewModel.Intent.RefundsIntent.RetrieveFailed
import app.refunds2.PaymentRefundsViewModel.Intent.Start
import app.refunds2.PaymentRefundsViewModel.Intent.Stop
import app.refunds2.PaymentRefundsViewModel.State.Completed
import app.refunds2.PaymentRefundsViewModel.State.Connecting
import app.refunds2.PaymentRefundsViewModel.State.Connecting.ConnectingToRefund
import app.refunds2.PaymentRefundsViewModel.State.Connecting.ConnectingToRefundsManager
import app.refunds2.PaymentRefundsViewModel.State.Connecting.SchedulingRefund
import app.refunds2.PaymentRefundsViewModel.State.Failed
import app.refunds2.PaymentRefundsViewModel.State.Initial
import app.refunds2.PaymentRefundsViewModel.State.Refunding
import app.refunds2.PaymentRefundsViewModel.State.RetrievePaymentFailed
import app.refunds2.PaymentRefundsViewModel.State.WaitingConfirmation
import com.torlatro.sdk.feature.cardreader.payment.refunds.Refund
import com.torlatro.sdk.feature.cardreader.payment.refunds.RefundFailureReason
import com.torlatro.sdk.feature.cardreader.payment.refunds.RefundInfo
import com.torlatro.sdk.feature.cardreader.payment.refunds.RefundPayload
import com.torlatro.sdk.feature.cardreader.payment.refunds.RefundsManager
import com.torlatro.sdk.feature.cardreader.payment.refunds.RetrieveCardPaymentFailureReason
import com.torlatro.sdk.feature.cardreader.ui.CardReaderFeature
import state.observable.MutableState
import state.observable.Observer

/**
 * refundsManager defaults to the card reader feature's refunds instance. It is both the target of
 * ScheduleRefund and the source observed while the state is ConnectingToRefundsManager or
 * SchedulingRefund.
 */
class PaymentRefundsViewModel(
    private val refundsManager: RefundsManager = CardReaderFeature.payments.refunds
) : StateIntentStore<PaymentRefundsViewModel.State, PaymentRefundsViewModel.Intent> {

    /**
     * Start, Stop, Accept and Confirm come from the caller, while within this class RefundsIntent
     * values are produced only by the two observers below.
     */
    sealed class Intent {
        class Start(val refundInfo: RefundInfo) : Intent() {
            override fun toString() = "Start[${refundInfo.refundId}]"
        }

        object Stop : Intent() {
            override fun toString() = "Stop"
        }

        /**
         * Has no toString override, so its log line shows the default class name and hash rather
         * than a fixed label.
         */
        class Accept : Intent()

        class Confirm : Intent() {
            override fun toString() = "Confirm"
        }

        /**
         * Several toString labels name the state the intent usually leads to, so RefundWaiting
         * logs as WaitingConfirmation.
         */
        sealed class RefundsIntent : Intent() {
            class HasRefunds(val refunds: List<Refund>) : RefundsIntent() {
                override fun toString() = "HasRefunds"
            }

            object EmptyRefunds : RefundsIntent() {
                override fun toString() = "EmptyRefunds"
            }

            class RefundWaiting(val refundInfo: RefundInfo) : RefundsIntent() {
                override fun toString() = "WaitingConfirmation"
            }

            class RefundStarted(val refundInfo: RefundInfo) : RefundsIntent() {
                override fun toString() = "Refunding"
            }

            class RetrieveFailed(val reason: RetrieveCardPaymentFailureReason) : RefundsIntent() {
                override fun toString() = "RetrievePaymentFailed"
            }

            class RefundFailed(
                val refundInfo: RefundInfo,
                val reason: RefundFailureReason
            ) : RefundsIntent() {
                override fun toString() = "Failed"
            }

            class RefundCompleted(
                val refundInfo: RefundInfo,
                val payload: RefundPayload
            ) : RefundsIntent() {
                override fun toString() = "Completed"
            }
        }
    }

    /**
     * Connecting groups the three pre-refund states so that connectRefund and startRefund can
     * match them all at once.
     */
    sealed class State {

        object Initial : State() {
            override fun toString() = "Initial"
        }

        sealed class Connecting : State() {
            class ConnectingToRefundsManager(val refundInfo: RefundInfo) : Connecting() {
                override fun toString() = "ConnectingToRefundsManager"
            }

            class SchedulingRefund(val refundInfo: RefundInfo) : Connecting() {
                override fun toString() = "SchedulingRefund"
            }

            /**
             * refundInfo is private, so code outside this class reaches only refund.
             */
            class ConnectingToRefund(
                private val refundInfo: RefundInfo,
                val refund: Refund
            ) : Connecting() {
                override fun toString() = "ConnectingToRefund"
            }
        }

        class WaitingConfirmation(
            val refundInfo: RefundInfo,
            val refund: Refund
        ) : State() {
            override fun toString() = "WaitingConfirmation"
        }

        class Refunding(
            val refundInfo: RefundInfo,
            val refund: Refund
        ) : State() {
            override fun toString() = "Refunding"
        }

        class Failed(
            val refundInfo: RefundInfo,
            val reason: RefundFailureReason
        ) : State() {
            override fun toString() = "Failed"
        }

        class RetrievePaymentFailed(
            val reason: RetrieveCardPaymentFailureReason
        ) : State() {
            override fun toString() = "RetrievePaymentFailed"
        }

        class Completed(
            val refundInfo: RefundInfo,
            val payload: RefundPayload
        ) : State() {
            override fun toString() = "Completed"
        }
    }

    /**
     * Attached by mutate only while the state is ConnectingToRefundsManager or SchedulingRefund.
     */
    private val refundsManagerObserver = Observer<RefundsManager.State> {
        when (it) {
            is RefundsManager.State.Empty -> dispatch(RefundsIntent.EmptyRefunds)
            is RefundsManager.State.HasRefunds -> {
                // Active refunds come first, so a find in onRefundsLoaded returns an active refund
                // before a finished one with the same id.
                val refunds = it.activeRefunds + it.finishedRefunds
                dispatch(RefundsIntent.HasRefunds(refunds))
            }
        }
    }

    /**
     * Attached by mutate while the state holds a refund (ConnectingToRefund, WaitingConfirmation
     * or Refunding). Each refund state becomes the matching RefundsIntent carrying that state's
     * refundInfo.
     */
    private val refundObserver = Observer<Refund.State> {
        when (it) {
            // A refund that has not started yet has nothing to report.
            is Refund.State.Initial -> Unit
            is Refund.State.WaitingConfirmation -> {
                dispatch(RefundsIntent.RefundWaiting(it.refundInfo))
            }
            is Refund.State.Refunding -> {
                dispatch(RefundsIntent.RefundStarted(it.refundInfo))
            }
            is Refund.State.Failed -> {
                dispatch(RefundsIntent.RefundFailed(it.refundInfo, it.reason))
            }
            is Refund.State.Completed -> {
                dispatch(RefundsIntent.RefundCompleted(it.refundInfo, it.payload))
            }
        }
    }

    /**
     * Starts at Initial. mutate is handed to MutableState.create and receives the old and new
     * state.
     */
    override val state: MutableState<State> = MutableState.create(State.Initial, ::mutate)

    /**
     * Starts and stops observing the refund and the refunds manager as the state changes,
     * and asks the refunds manager to schedule the refund when scheduling begins.
     */
    internal fun mutate(old: State, new: State) {
        // Observers are added or removed only when a state starts or stops holding a refund, so
        // moving between WaitingConfirmation and Refunding keeps the existing subscription.
        val oldRefund = old.refundOrNull()
        val newRefund = new.refundOrNull()

        if (oldRefund == null && newRefund != null) {
            newRefund.state.observe(refundObserver)
        }
        if (oldRefund != null && newRefund == null) {
            oldRefund.state.removeObserver(refundObserver)
        }

        // Example: Start moves Initial to ConnectingToRefundsManager, so the manager goes from
        // null to present and is observed. A later HasRefunds with a matching id moves to
        // ConnectingToRefund, which detaches the manager and observes the refund.
        val oldRefundsManager = old.refundsManagerOrNull()
        val newRefundsManager = new.refundsManagerOrNull()

        if (oldRefundsManager == null && newRefundsManager != null) {
            newRefundsManager.state.observe(refundsManagerObserver)
        }
        if (oldRefundsManager != null && newRefundsManager == null) {
            oldRefundsManager.state.removeObserver(refundsManagerObserver)
        }

        // Runs only on entering SchedulingRefund, so repeated manager updates while scheduling do
        // not schedule again.
        if (old !is SchedulingRefund && new is SchedulingRefund) {
            refundsManager.dispatch(RefundsManager.Action.ScheduleRefund(new.refundInfo))
        }
    }

    /**
     * reduce runs inside state.update on the current value, and the transition is logged as old ->
     * new with the intent before the new state is returned.
     */
    override fun dispatch(intent: Intent) {
        state.update {
            val new = reduce(it, intent)
            Logger2.PaymentRefundsViewModel.d("State: $it -> $new. Action: $intent")
            new
        }
    }

    /**
     * Each intent type maps to one handler. Most handlers return current unchanged when the intent
     * does not fit the state, so late or repeated observer callbacks have no effect.
     */
    fun reduce(current: State, intent: Intent): State = when (val action = intent) {
        is Start -> onStart(current, action)
        is Stop -> onStop(current, action)
        is Accept -> acceptRefund(current, action)
        is Confirm -> confirmRefund(current, action)
        is RefundsIntent.RefundCompleted -> startRefund(current, action)
        is RefundsIntent.RefundFailed -> connectRefund(current, action)
        is RefundsIntent.RetrieveFailed -> onRetrieveFailed(current, action)
        is RefundsIntent.EmptyRefunds -> scheduleRefund(current, action)
        is RefundsIntent.HasRefunds -> onRefundsLoaded(current, action)
        is RefundsIntent.RefundWaiting -> onRefundWaiting(current, action)
        is RefundsIntent.RefundStarted -> setRefunding(current, action)
    }

    /**
     * A second Start after leaving Initial is ignored, so refundInfo cannot be replaced mid-flow.
     */
    private fun onStart(current: State, intent: Start): State = when (current) {
        is Initial -> ConnectingToRefundsManager(intent.refundInfo)
        else -> current
    }

    /**
     * From any state; mutate then detaches whichever observer the old state held.
     */
    private fun onStop(current: State, intent: Stop): State = Initial

    /**
     * Accept and Confirm both send Confirm to the refund and leave the state as it is. Any
     * resulting refund state reaches this model through refundObserver.
     */
    private fun acceptRefund(current: State, intent: Accept): State = when (current) {
        is WaitingConfirmation -> {
            current.refund.dispatch(Refund.Action2.Confirm)
            current
        }
        else -> current
    }

    private fun confirmRefund(current: State, intent: Confirm): State = when (current) {
        is WaitingConfirmation -> {
            current.refund.dispatch(Refund.Action2.Confirm)
            current
        }
        else -> current
    }

    /**
     * Takes refundInfo from the intent but keeps the refund already held, so the same Refund and
     * its observer remain across these transitions.
     */
    private fun onRefundWaiting(current: State, intent: RefundWaiting): State = when (current) {
        is ConnectingToRefund -> WaitingConfirmation(
            intent.refundInfo,
            current.refund
        )
        is Refunding -> WaitingConfirmation(
            intent.refundInfo,
            current.refund
        )
        is WaitingConfirmation -> WaitingConfirmation(
            intent.refundInfo,
            current.refund
        )
        else -> current
    }

    /**
     * Same pattern as onRefundWaiting; states without a refund, such as Initial or Completed, stay
     * unchanged.
     */
    private fun setRefunding(current: State, intent: RefundStarted): State = when (current) {
        is ConnectingToRefund -> Refunding(
            intent.refundInfo,
            current.refund
        )
        is Refunding -> Refunding(
            intent.refundInfo,
            current.refund
        )
        is WaitingConfirmation -> Refunding(
            intent.refundInfo,
            current.refund
        )
        else -> current
    }

    /**
     * Matches the refundInfo's refundId against each Refund's id.
     */
    private fun onRefundsLoaded(current: State, intent: HasRefunds): State = when (current) {
        is SchedulingRefund -> {
            // While scheduling, a list without the id keeps waiting for the manager to report the
            // scheduled refund.
            when (val refund = intent.refunds.find { it.id == current.refundInfo.refundId }) {
                null -> current
                else -> ConnectingToRefund(current.refundInfo, refund)
            }
        }
        is ConnectingToRefundsManager -> {
            // Example: the manager lists ids A and B and refundId is B, so the state becomes
            // ConnectingToRefund with refund B. If only A is listed, the state becomes
            // SchedulingRefund instead.
            when (val refund = intent.refunds.find { it.id == current.refundInfo.refundId }) {
                null -> SchedulingRefund(current.refundInfo)
                else -> ConnectingToRefund(current.refundInfo, refund)
            }
        }
        else -> current
    }

    /**
     * Only an empty manager seen right after connecting leads to scheduling; EmptyRefunds while
     * already scheduling changes nothing.
     */
    private fun scheduleRefund(current: State, intent: EmptyRefunds): State = when (current) {
        is ConnectingToRefundsManager -> SchedulingRefund(current.refundInfo)
        else -> current
    }

    /**
     * Any Connecting, Refunding or WaitingConfirmation state moves to Failed with the intent's
     * refundInfo and reason. Initial, Failed, RetrievePaymentFailed and Completed stay unchanged.
     */
    private fun connectRefund(current: State, intent: RefundFailed): State = when (current) {
        is Connecting -> Failed(
            intent.refundInfo,
            intent.reason
        )
        is Refunding -> Failed(
            intent.refundInfo,
            intent.reason
        )
        is WaitingConfirmation -> Failed(
            intent.refundInfo,
            intent.reason
        )
        else -> current
    }

    /**
     * Connecting states take refundInfo from the intent, while Refunding and WaitingConfirmation
     * keep their own. The payload always comes from the intent.
     */
    private fun startRefund(current: State, intent: RefundCompleted): State = when (current) {
        is Connecting -> Completed(
            intent.refundInfo,
            intent.payload
        )
        is Refunding -> Completed(
            current.refundInfo,
            intent.payload
        )
        is WaitingConfirmation -> Completed(
            current.refundInfo,
            intent.payload
        )
        else -> current
    }

    /**
     * Applies in every state, including Initial and Completed.
     */
    private fun onRetrieveFailed(current: State, intent: RetrieveFailed): State {
        return RetrievePaymentFailed(intent.reason)
    }

    /**
     * mutate compares this result for the old and new state to decide whether to observe the
     * manager.
     */
    private fun State.refundsManagerOrNull() : RefundsManager? = when(this){
        is ConnectingToRefundsManager -> refundsManager
        is SchedulingRefund -> refundsManager
        else -> null
    }

    /**
     * mutate compares this result for the old and new state to decide whether to observe the
     * refund.
     */
    private fun State.refundOrNull(): Refund? = when (this) {
        is ConnectingToRefund -> refund
        is WaitingConfirmation -> refund
        is Refunding -> refund
        else -> null
    }
}
