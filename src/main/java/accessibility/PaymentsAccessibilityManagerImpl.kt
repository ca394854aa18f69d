/*
 * Turns card-reader payment state into accessibility feedback, either spoken SSML announcements or
 * high-contrast labels, delivered through a SpeechDelegate. update() observes the PaymentFeature's
 * state, and every transaction-list change or per-transaction state change becomes a PaymentEvent
 * that dispatch() runs through a pure reduce() over FeedbackState. The MutableState is created
 * with mutate() as its callback, so reduce() only computes states while mutate() attaches and
 * detaches the per-transaction observer and configures or announces on the delegate. Inside
 * createResultState, toStep() maps a transaction state to a PaymentStage, and
 * buildSpeech()/buildSpokenAmount() turn that stage into a message id and SSML text.
 */
package accessibility

import app.cardreader.feedback.PaymentFeedback.PaymentEvent
import app.cardreader.feedback.PaymentFeedback.PaymentStage
import app.cardreader.feedback.PaymentFeedback.FeedbackState as State
import app.cardreader.feedback.PaymentFeedback.FeedbackState.InitialState
import app.cardreader.feedback.PaymentFeedback.FeedbackState.InitializingState
import app.cardreader.feedback.PaymentFeedback.FeedbackState.NotActiveState
import app.cardreader.feedback.PaymentFeedback.FeedbackState.SilenceState
import app.cardreader.feedback.PaymentFeedback.FeedbackState.SpeakingState
import android.annotation.SuppressLint
import app.cardreader.feedback.PaymentFeedback
import app.cardreader.feedback.SpeechDelegate
import android.content.Context
import android.icu.text.PluralRules
import app.cardpayment.AccessibilityMode
import app.cardreader.feedback.PaymentMessageMaps
import app.cardpayment.CardPrompt
import app.cardpayment.EntryMode
import app.cardpayment.ErrorMessages
import app.cardpayment.PaymentConfig
import cardreader.AccessibilityConfiguration
import com.torlatro.sdk.feature.cardreader.payment.FailureReason
import com.torlatro.sdk.feature.cardreader.payment.PaymentTransaction as GratuityInfo
import com.torlatro.sdk.feature.cardreader.payment.PaymentFeature
import com.torlatro.sdk.feature.cardreader.payment.PaymentFeature.PaymentState
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import com.torlatro.sdk.feature.cardreader.payment.Transaction.TransactionState
import ui.EventsLoop
import app.logging3.Logger as Logger2
import state.observable.MutableState
import state.observable.Observer
import java.util.Locale
import kotlin.math.pow

/**
 * PaymentFeedback implementation whose only entry point here is update(); all later work is driven
 * by observers delivered on eventsLoop.
 */
internal class PaymentsAccessibilityManagerImpl(
    private val context: Context,
    override val speechDelegate: SpeechDelegate,
    private val eventsLoop: EventsLoop,
) : PaymentFeedback {

    /**
     * Starts in InitialState. mutate is handed over as the change callback, which keeps observer
     * wiring and speech side effects out of the reducers.
     */
    private val stateFlow = MutableState.create<State>(InitialState, ::mutate)

    /**
     * The reducer runs inside update and each transition is logged with the old state, new state
     * and triggering event.
     */
    private fun dispatch(action: PaymentEvent) {
        stateFlow.update { state ->
            val newState = reduce(state, action)
            Logger2.create("PaymentsAccessibilityManager").log(
                "State: $state -> $newState: Action: $action"
            )
            newState
        }
    }

    /**
     * Both PaymentState variants become TransactionsChanged. The empty state sends two empty
     * lists, and every reducer maps an empty active list to NotActiveState. Only the active list
     * is read by the reducers; the finished list is carried in the event but unused by them.
     */
    private val transactionStateObserver: Observer<PaymentState> = Observer { state ->
        when (state) {
            is PaymentState.EmptyPaymentState -> dispatch(PaymentEvent.TransactionsChanged(listOf(), listOf()))
            is PaymentState.TransactionsPaymentState -> dispatch(
                PaymentEvent.TransactionsChanged(
                    state.activeTransactions,
                    state.finishedTransactions
                )
            )
        }
    }

    /**
     * A single shared observer instance; mutate attaches it to each newly active transaction and
     * removes it from dropped ones, so equality-based removal matches the same object.
     */
    private val transactionObserver: Observer<TransactionState> = Observer {
        dispatch(PaymentEvent.TransactionChanged(it))
    }

    /**
     * android.icu.text.PluralRules needs API 24; the lint check for newer APIs is suppressed for
     * this method.
     */
    @SuppressLint("NewApi")
    private fun buildSpokenAmount(info: PaymentConfig): CharSequence? {
        // Despite its name this is the minor-unit divisor: two default fraction digits gives 100,
        // so an amount of 1234 splits into 12 major and 34 minor units below.
        val fractionDigits = 10.0.pow(info.currency.defaultFractionDigits).toInt()
        val amount = info.amount.div(fractionDigits)
        val amountFraction = info.amount.rem(fractionDigits)

        val spokenAmount = StringBuilder()
        val spokenChangeAmount = StringBuilder()
        val spokenTipAmount = StringBuilder()

        // PluralRules.select returns the locale's plural category keyword (for example "one" or
        // "other"), which keys the resource maps. The pair's first map serves major units and the
        // second serves minor units. An unmapped currency makes the whole spoken amount null.
        val pr = PluralRules.forLocale(Locale.getDefault())
        val plurals = PaymentMessageMaps.currencyPlurals[info.currency] ?: return null
        //building spoken amount
        if (amount > 0) {
            // A missing resource for the selected category drops the entire spoken amount rather
            // than speaking part of it.
            val amountRes = plurals.first[pr.select(amount.toDouble())] ?: return null
            // Major units pass through speechDelegate.pluralize inside an SSML cardinal say-as;
            // minor units below are inserted unchanged.
            val amountSa = "<say-as interpret-as=\"cardinal\">${speechDelegate.pluralize(amount)}</say-as>"
            spokenAmount.append(context.getString(amountRes, amountSa))
        }
        // Zero parts are skipped, so 1200 at two digits speaks only the major part, and an amount
        // of 0 yields an empty string inside the format.
        if (amountFraction > 0) {
            val amountFractionRes =
                plurals.second[pr.select(amountFraction.toDouble())] ?: return null
            val amountFractionSa = "<say-as interpret-as=\"cardinal\">$amountFraction</say-as>"
            spokenAmount.append(" ")
            spokenAmount.append(context.getString(amountFractionRes, amountFractionSa))
        }

        //if no tip
        val tip = info.gratuity
        // Without a positive AmountTransaction gratuity only the total is spoken, via the
        // single-argument ErrorMessages.Amount format.
        if (tip !is GratuityInfo.AmountTransaction || tip.amount <= 0) {
            return context.getString(ErrorMessages.Amount, spokenAmount.toString())
        }

        //else if tip
        val amountWithoutTip = info.amount - tip.amount
        // These hold the split of the amount minus the gratuity: 1500 with a gratuity of 300 at
        // two digits gives 12 and 0.
        val tipAmount = amountWithoutTip.div(fractionDigits)
        val tipAmountFraction = amountWithoutTip.rem(fractionDigits)
        if (tipAmount > 0) {
            val amountRes =
                plurals.first[pr.select(tipAmount.toDouble())] ?: return null
            val amountSa = "<say-as interpret-as=\"cardinal\">${speechDelegate.pluralize(tipAmount)}</say-as>"
            spokenChangeAmount.append(context.getString(amountRes, amountSa))
        }
        if (tipAmountFraction > 0) {
            val amountFractionRes =
                plurals.second[pr.select(tipAmountFraction.toDouble())] ?: return null
            val amountFractionSa = "<say-as interpret-as=\"cardinal\">$tipAmountFraction</say-as>"
            spokenChangeAmount.append(" ")
            spokenChangeAmount.append(context.getString(amountFractionRes, amountFractionSa))
        }
        // These hold the split of the gratuity itself; the 300 from the same example gives 3 and
        // 0.
        val amountWithTip = tip.amount.div(fractionDigits)
        val amountWithTipFraction = tip.amount.rem(fractionDigits)
        if (amountWithTip > 0) {
            val amountTipRes =
                plurals.first[pr.select(amountWithTip.toDouble())] ?: return null
            val amountTipSa = "<say-as interpret-as=\"cardinal\">${speechDelegate.pluralize(amountWithTip)}</say-as>"
            spokenTipAmount.append(context.getString(amountTipRes, amountTipSa))
        }
        if (amountWithTipFraction > 0) {
            val amountTipFractionRes =
                plurals.second[pr.select(amountWithTipFraction.toDouble())] ?: return null
            val amountTipFractionSa =
                "<say-as interpret-as=\"cardinal\">$amountWithTipFraction</say-as>"
            spokenTipAmount.append(" ")
            spokenTipAmount.append(context.getString(amountTipFractionRes, amountTipFractionSa))
        }
        // Fills the three-argument format in this order: total, total minus gratuity, gratuity.
        return context.getString(
            ErrorMessages.AmountWithGratuity, spokenAmount.toString(),
            spokenChangeAmount.toString(), spokenTipAmount.toString()
        )
    }

    /**
     * Returns null when the stage is null or has no entry in messages, which makes buildState fall
     * back to SilenceState. Otherwise returns the resource id as a Long message id and the text
     * wrapped in a speak element.
     */
    private fun buildSpeech(
        state: TransactionState, step: PaymentStage?,
        messages: Map<PaymentStage, Int>,
    ): Pair<Long, CharSequence>? {
        val resourceId = step?.let { messages[it] } ?: return null
        var message = context.getString(resourceId)
        val spoken = StringBuilder()
        spoken.append("<speak>")
        // While waiting for a card the amount is spoken before the stage message; if it cannot be
        // built, only the message is spoken.
        if (step == PaymentStage.WaitingForCard && state is TransactionState.PresentCardState) {
            val spokenAmount = buildSpokenAmount(state.info)
            if (spokenAmount != null) {
                spoken.append(spokenAmount).append(" ")
            }
        }
        // The tipping message is a format string that takes the spoken amount. If
        // buildSpokenAmount returns null, the unformatted string from the first getString stays.
        if (step == PaymentStage.SelectPercentageTipping && state is TransactionState.WaitingForGratuityState) {
            val spokenAmount = buildSpokenAmount(state.info)
            if (spokenAmount != null) {
                message = context.getString(resourceId, spokenAmount)
            }
        }

        spoken.append("$message</speak>")
        Logger2.create("PaymentsAccessibilityManager").log(
            "Playing: $spoken")
        // The string resource id doubles as the announcement id passed to speechDelegate.announce.
        return resourceId.toLong() to spoken
    }

    /**
     * The transaction's accessibility mode decides the next state. A null or default mode gives
     * NotActiveState, while high-contrast and speech map to the card-reader modes and carry
     * result.type as the configuration. The transaction list comes from the current state, not
     * from the event.
     */
    private fun createResultState(
        transactions: List<Transaction>,
        action: PaymentEvent.TransactionChanged
    ): State {
        val result = action.state.getTransactionResult()
        return when (result) {
            null, is AccessibilityMode.DefaultMode -> NotActiveState(transactions)
            is AccessibilityMode.HighContrastMode -> action.state.toStep().buildState(
                transactions,
                cardreader.AccessibilityMode.HighContrast,
                result.type,
                action.state
            )
            is AccessibilityMode.SpeechMode -> action.state.toStep().buildState(
                transactions,
                cardreader.AccessibilityMode.Speech,
                result.type,
                action.state
            )
        }
    }

    /**
     * Before any transaction list arrives, individual transaction changes are ignored; the first
     * list moves to InitializingState if any transaction is active, otherwise to NotActiveState.
     */
    private fun reduceEmpty(
        current: InitialState,
        action: PaymentEvent
    ): State = when (action) {
        is PaymentEvent.TransactionsChanged -> if (action.active.isNotEmpty()) InitializingState(
            action.active
        ) else NotActiveState(action.active)
        is PaymentEvent.TransactionChanged -> current
    }

    /**
     * List changes are handled as in InitialState. The first transaction state change resolves the
     * accessibility mode through createResultState.
     */
    private fun reduceWithTransactions(
        current: InitializingState,
        action: PaymentEvent
    ): State = when (action) {
        is PaymentEvent.TransactionsChanged -> if (action.active.isNotEmpty()) InitializingState(
            action.active
        ) else NotActiveState(action.active)
        is PaymentEvent.TransactionChanged -> createResultState(current.transactions, action)
    }

    /**
     * Re-enters InitializingState only when the list goes from empty to non-empty. A non-empty
     * list that changes stays NotActiveState until a transaction state change arrives.
     */
    private fun reduceWaiting(
        current: NotActiveState,
        action: PaymentEvent
    ): State = when (action) {
        is PaymentEvent.TransactionsChanged ->
            if (current.transactions.isEmpty() && action.active.isNotEmpty()) {
                InitializingState(action.active)
            } else {
                NotActiveState(action.active)
            }
        is PaymentEvent.TransactionChanged -> createResultState(current.transactions, action)
    }

    /**
     * Mode and configuration survive list changes while any transaction is active; an empty list
     * drops to NotActiveState.
     */
    private fun reduceWithMode(
        current: SilenceState,
        action: PaymentEvent
    ): State = when (action) {
        is PaymentEvent.TransactionsChanged -> when {
            action.active.isEmpty() -> NotActiveState(action.active)
            else -> SilenceState(action.active, current.mode, current.config)
        }
        is PaymentEvent.TransactionChanged -> createResultState(current.transactions, action)
    }

    /**
     * Keeps the current message id and text so that mutate, seeing the same text, does not
     * announce it again.
     */
    private fun reduceWithMessage(
        current: SpeakingState,
        action: PaymentEvent
    ): State = when (action) {
        is PaymentEvent.TransactionsChanged -> when {
            action.active.isEmpty() -> NotActiveState(action.active)
            else -> SpeakingState(
                action.active,
                current.mode,
                current.config,
                current.messageId,
                current.message
            )
        }
        is PaymentEvent.TransactionChanged -> createResultState(current.transactions, action)
    }

    /**
     * Pure transition function that picks the reducer by current state type. It performs no side
     * effects; those happen in mutate after the state is stored.
     */
    internal fun reduce(
        current: State,
        action: PaymentEvent
    ): State = when (current) {
        is InitialState -> reduceEmpty(current, action)
        is InitializingState -> reduceWithTransactions(current, action)
        is NotActiveState -> reduceWaiting(current, action)
        is SilenceState -> reduceWithMode(current, action)
        is SpeakingState -> reduceWithMessage(current, action)
    }

    /**
     * The receiver is the stage from toStep. High-contrast uses the label map and speech uses the
     * message map, and both go through buildSpeech, so either mode yields the same wrapped text.
     * No stage or no entry yields SilenceState.
     */
    private fun PaymentStage?.buildState(
        transactions: List<Transaction>,
        mode: cardreader.AccessibilityMode,
        config: AccessibilityConfiguration,
        state: TransactionState
    ): State {
        val stateToLabelMap = when (mode) {
            cardreader.AccessibilityMode.HighContrast -> PaymentMessageMaps.getStateLabels()
            cardreader.AccessibilityMode.Speech -> PaymentMessageMaps.getStateMessages()
        }
        val speak = buildSpeech(state, this, stateToLabelMap) ?: return SilenceState(
            transactions, mode, config
        )
        val (messageId, message) = speak
        return SpeakingState(transactions, mode, config, messageId, message)
    }

    /**
     * Side-effect handler for each transition: first syncs observers with the transaction lists,
     * then drives the speech delegate based on the old and new state types.
     */
    internal fun mutate(
        old: State,
        new: State
    ) {
        // Captured so that leaving InitialState straight into NotActiveState does not reset the
        // delegate, since nothing was configured yet.
        val initialState = old is InitialState
        val oldTransactions = when (old) {
            is InitialState -> listOf()
            is InitializingState -> old.transactions
            is NotActiveState -> old.transactions
            is SilenceState -> old.transactions
            is SpeakingState -> old.transactions
        }
        val newTransactions = when (new) {
            is InitialState -> listOf()
            is InitializingState -> new.transactions
            is NotActiveState -> new.transactions
            is SilenceState -> new.transactions
            is SpeakingState -> new.transactions
        }

        // Membership uses equals; removed transactions lose the observer before new ones gain it,
        // and a transaction present in both lists is left untouched.
        oldTransactions.filter { it !in newTransactions }.forEach {
            it.state.removeObserver(transactionObserver)
        }

        newTransactions.filter { it !in oldTransactions }.forEach {
            // New observers deliver on eventsLoop, the same loop used for the feature-state
            // observer.
            it.state.observe(transactionObserver, eventsLoop)
        }

        when {
            // configure(null, null) is called once, on entering NotActiveState from any state
            // other than InitialState or NotActiveState.
            new is NotActiveState && old !is NotActiveState && !initialState -> {
                speechDelegate.configure(null, null)
            }
            // Configuration happens only when silence follows an inactive or initializing state.
            // Moving from speaking to silence keeps the existing configuration.
            new is SilenceState -> when {
                old is NotActiveState || old is InitializingState -> {
                    speechDelegate.configure(new.mode, new.config)
                }
                else -> Unit
            }
            // Entering speech from NotActiveState or InitializingState configures first, then
            // announces. From SilenceState or SpeakingState the configuration is reused.
            new is SpeakingState -> {
                when {
                    old is SpeakingState -> Unit
                    old is SilenceState -> Unit
                    else -> speechDelegate.configure(new.mode, new.config)
                }
                when {
                    // Texts are compared as strings because buildSpeech returns a StringBuilder,
                    // whose equals is identity-based. Identical text therefore is not
                    // re-announced.
                    old is SpeakingState && old.message.toString() == new.message.toString() -> Unit
                    else -> speechDelegate.announce(new.messageId, new.message)
                }
            }
        }
    }

    /**
     * TransactionState.InitialState is the only state that yields null. Every other state reads
     * info.accessibilityMode. The when has no else branch, so each new TransactionState subtype
     * needs a branch here.
     */
    internal fun TransactionState.getTransactionResult(): AccessibilityMode? {
        return when (this) {
            TransactionState.InitialState -> null
            is TransactionState.AccessibilityConfiguredState -> info.accessibilityMode
            is TransactionState.ApprovedState -> info.accessibilityMode
            is TransactionState.AuthorizingState -> info.accessibilityMode
            is TransactionState.CancelAccessibilityModeState -> info.accessibilityMode
            is TransactionState.CancelingState -> info.accessibilityMode
            is TransactionState.CardPresentedState -> info.accessibilityMode
            is TransactionState.CompletedState -> info.accessibilityMode
            is TransactionState.AccessibilityConfigurationState -> info.accessibilityMode
            is TransactionState.FailedState -> info.accessibilityMode
            is TransactionState.InitializingState -> info.accessibilityMode
            is TransactionState.NoReaderAvailableState -> info.accessibilityMode
            is TransactionState.PaymentAppListState -> info.accessibilityMode
            is TransactionState.PinEntranceState -> info.accessibilityMode
            is TransactionState.PreparingState -> info.accessibilityMode
            is TransactionState.PreparingAccessibilityConfigurationState -> info.accessibilityMode
            is TransactionState.PresentCardState -> info.accessibilityMode
            is TransactionState.ReaderRebootingState -> info.accessibilityMode
            is TransactionState.ReaderUpdatingState -> info.accessibilityMode
            is TransactionState.RemoveCardState -> info.accessibilityMode
            is TransactionState.RequireSignatureState -> info.accessibilityMode
            is TransactionState.ReservingReaderState -> info.accessibilityMode
            is TransactionState.SelectInstallmentState -> info.accessibilityMode
            is TransactionState.SelectReaderState -> info.accessibilityMode
            is TransactionState.SelectingGratuityState -> info.accessibilityMode
            is TransactionState.SelectingInstallmentState -> info.accessibilityMode
            is TransactionState.SelectingPaymentAppState -> info.accessibilityMode
            is TransactionState.UpdateFailedState -> info.accessibilityMode
            is TransactionState.UploadingSignatureState -> info.accessibilityMode
            is TransactionState.WaitingForGratuityState -> info.accessibilityMode
            is TransactionState.GratuityNotSupportedState -> info.accessibilityMode
            is TransactionState.CancelingGratuityState -> info.accessibilityMode
            is TransactionState.WaitingReaderConnectedState -> info.accessibilityMode
            is TransactionState.WaitingReaderTurnedOnState -> info.accessibilityMode
            is TransactionState.WakingUpReaderState -> info.accessibilityMode
            is TransactionState.WrongGratuityValueState -> info.accessibilityMode
            is TransactionState.WrongPinState -> info.accessibilityMode
            is TransactionState.CompletingFailedTransactionState -> info.accessibilityMode
            is TransactionState.BluetoothDisabledState -> info.accessibilityMode
            is TransactionState.LoadingPaymentInfoState -> info.accessibilityMode
            is TransactionState.LoadingReadersState -> info.accessibilityMode
        }
    }

    /**
     * A null stage means nothing to say or show, and buildState then yields SilenceState.
     */
    internal fun TransactionState.toStep(): PaymentStage? {
        val step = when (this) {
            TransactionState.InitialState,
            is TransactionState.BluetoothDisabledState, is TransactionState.LoadingPaymentInfoState, is TransactionState.LoadingReadersState,
            is TransactionState.AccessibilityConfiguredState-> null
            is TransactionState.ApprovedState -> {
                // Approval is announced only for non-chip entry. A positive AmountTransaction
                // gratuity, for example 300, selects ApprovedWithTip.
                if (cardEntryMode != EntryMode.Chip) {
                    val tip = info.gratuity as? GratuityInfo.AmountTransaction
                    val tipAmount = tip?.amount ?: 0L
                    if (tipAmount > 0) PaymentStage.ApprovedWithTip else PaymentStage.Approved
                } else null
            }
            is TransactionState.AuthorizingState -> {
                // Authorizing is announced only when info.isCardEntryRequired is false; the same
                // check gates PresentCardState below.
                if (!info.isCardEntryRequired) PaymentStage.Authorizing else null
            }
            is TransactionState.CancelingState, is TransactionState.CancelAccessibilityModeState -> null
            is TransactionState.CardPresentedState -> {
                // Only contactless entry produces CardRead.
                if (cardEntryMode == EntryMode.Contactless) PaymentStage.CardRead else null
            }
            is TransactionState.CompletedState, is TransactionState.AccessibilityConfigurationState -> null
            is TransactionState.FailedState -> when (reason) {
                is FailureReason.AbortedFailure -> PaymentStage.Canceled
                is FailureReason.InterruptedFailure -> PaymentStage.Canceled
                is FailureReason.EmptyResponseFailure -> PaymentStage.Canceled
                is FailureReason.NetworkFailure -> PaymentStage.Canceled
                is FailureReason.NoResultFailure -> PaymentStage.Canceled
                is FailureReason.ReaderCancelledFailure -> PaymentStage.Canceled
                is FailureReason.ReaderDisconnectedFailure -> PaymentStage.Canceled
                is FailureReason.ServerErrorFailure -> if (reason.result == "USER_CANCEL") PaymentStage.Canceled else PaymentStage.Declined
                is FailureReason.TimedOutFailure -> PaymentStage.Canceled
                else -> PaymentStage.Declined
            }
            is TransactionState.InitializingState,
            is TransactionState.NoReaderAvailableState -> null
            is TransactionState.PaymentAppListState -> PaymentStage.SelectApp
            is TransactionState.PinEntranceState -> null
            is TransactionState.PreparingState -> null
            is TransactionState.PreparingAccessibilityConfigurationState -> null
            is TransactionState.PresentCardState -> {
                if (!info.isCardEntryRequired) {
                    when (info.cardEntryStatus) {
                        CardPrompt.None -> PaymentStage.WaitingForCard
                        // Chip and SCA challenge prompts share the PresentChip stage.
                        CardPrompt.PresentChip, CardPrompt.ScaChallenge -> PaymentStage.PresentChip
                        CardPrompt.TryAnotherCard -> PaymentStage.TryAnotherCard
                        CardPrompt.OnDeviceCVMRequired -> PaymentStage.ConfirmOnDevice
                    }
                } else null
            }
            is TransactionState.ReaderRebootingState -> null
            is TransactionState.ReaderUpdatingState -> null
            is TransactionState.RemoveCardState -> PaymentStage.RemoveCard
            is TransactionState.RequireSignatureState -> if (cardEntryMode == EntryMode.Chip) PaymentStage.SignatureChip else PaymentStage.SignatureNoChip
            is TransactionState.ReservingReaderState,
            is TransactionState.SelectInstallmentState,
            is TransactionState.SelectReaderState -> null
            is TransactionState.SelectingGratuityState -> null
            is TransactionState.SelectingInstallmentState -> null
            is TransactionState.SelectingPaymentAppState -> null
            is TransactionState.UpdateFailedState ->
                null
            is TransactionState.UploadingSignatureState -> null
            is TransactionState.WaitingForGratuityState -> PaymentStage.SelectPercentageTipping
            is TransactionState.GratuityNotSupportedState -> null
            is TransactionState.CancelingGratuityState -> null
            is TransactionState.WaitingReaderConnectedState -> null
            is TransactionState.WaitingReaderTurnedOnState -> null
            is TransactionState.WakingUpReaderState -> null
            is TransactionState.WrongGratuityValueState -> null
            is TransactionState.WrongPinState ->{
                // The final PIN attempt gets its own stage instead of WrongPin.
                if (lastAttempt) PaymentStage.LastPinAttempt else PaymentStage.WrongPin
            }
            is TransactionState.CompletingFailedTransactionState -> null
        }
        // Only non-null mappings are logged.
        if (step != null) {
            Logger2.create("PaymentsAccessibilityManager").log("State $this -> Step $step")
            return step
        }
        return null
    }

    /**
     * Starts the whole pipeline. Each PaymentState emission is delivered on eventsLoop and
     * dispatched as a TransactionsChanged event.
     */
    override fun update(transactions: PaymentFeature) {
        transactions.state.observe(transactionStateObserver, eventsLoop)
    }
}
