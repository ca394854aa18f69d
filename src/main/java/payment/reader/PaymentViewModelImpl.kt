/*
 * Drives a card-reader payment through one observable ReaderState: Actions are reduced into new
 * states, and side effects run when the state changes. Caller intents are wrapped as
 * IntentReceived. Three Observers turn the tipping store, the payment feature and one
 * transaction's state into further Actions, and all of them pass through one update that reduces
 * and logs. mutate, handed to the store, compares the old and new state to attach or detach those
 * Observers and to send schedule, selection, gratuity, signature and cancel commands. The usual
 * path is Initial, LoadingPaymentConfiguration, ConnectingToTransactionsManager, Scheduling, and
 * then the states the transaction reports.
 */
package payment.reader

import com.torlatro.sdk.feature.cardreader.payment.FailureReason2
import com.torlatro.sdk.feature.cardreader.payment.PaymentParams
import com.torlatro.sdk.feature.cardreader.payment.AmountError
import com.torlatro.sdk.feature.cardreader.payment.PayPalReaderTippingStyle
import com.torlatro.sdk.feature.cardreader.payment.PaymentFeature
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import com.torlatro.sdk.feature.cardreader.payment.Transaction.TransactionState
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import app.cardpayment.CardDetails
import app.cardpayment.EntryMode
import app.cardpayment.InstallmentOption
import app.cardpayment.NamedItem
import app.cardpayment.PaymentInfo
import app.cardpayment.PublicName
import app.cardpayment.ReaderInfo
import app.cardpayment.ReaderSnapshot
import app.cardpayment.TorlatroReaderTippingStyle
import gratuity.GratuityMode
import app.logging3.Logger
import app.payment.config.PaymentConfig.GratuityConfig
import app.payment.config.TippingStore
import app.status.ReaderErrorCode
import cardreader.AccessibilityConfiguration
import cardreader.AccessibilityMode
import app.device.connectionType
import payment.reader.ReaderStateMachine.CancellableState
import payment.reader.ReaderStateMachine.ReaderEvent
import payment.reader.ReaderStateMachine.ReaderState
import state.observable.MutableState
import state.observable.Observable
import state.observable.Observer
import kotlin.math.ceil

/**
 * Within this class, the reader flow's state is written only through dispatch. transactionsManager
 * supplies the tipping store, the transaction list and the schedule command that mutate and the
 * reducers use.
 */
public class PaymentViewModelImpl(
    private val transactionsManager: PaymentFeature
) : ReaderStateMachine {

    /**
     * These are the inputs to reduce. One wraps caller intents, and the rest mirror states
     * observed from the tipping store, the payment feature or a transaction. Each toString returns
     * only the type name, so the log line in dispatch shows which action ran without printing its
     * payload. IntentReceived is the one exception: it adds the intent's own text.
     */
    sealed class Action {
        class IntentReceived(val intent: ReaderEvent) : Action() {
            override fun toString(): String = "Intent[$intent]"
        }

        /**
         * The list may hold null entries. updateGratuityModes matches entries by reader model, and
         * a null entry never matches because the safe call yields null.
         */
        class PaymentConfigValue(val gratuityConfigs: List<GratuityConfig?>) : Action() {
            override fun toString(): String = "PaymentConfigValue"
        }

        object NoPaymentConfig : Action() {
            override fun toString(): String = "NoPaymentConfig"
        }

        object NoTransactions : Action() {
            override fun toString(): String = "NoTransactions"
        }

        /**
         * Built in transactionsListener from the active transactions followed by the finished
         * ones.
         */
        class HasTransactions(val transactions: List<Transaction>) : Action() {
            override fun toString(): String = "HasTransactions"
        }

        class BluetoothDisabled(val info: PaymentParams) : Action() {
            override fun toString(): String = "BluetoothDisabled"
        }

        class SelectInstallment(
            val info: PaymentInfo,
            val options: List<InstallmentOption>
        ) : Action() {
            override fun toString(): String = "SelectInstallment"
        }

        class SelectReader(val info: PaymentInfo, val readers: List<ReaderSnapshot>) : Action() {
            override fun toString(): String = "SelectReader"
        }

        /**
         * directPairUri may be null and is passed through unchanged to the ConnectReader state.
         */
        class ConnectReader(val info: PaymentInfo, val directPairUri: String?) : Action() {
            override fun toString(): String = "ConnectReader"
        }

        class WaitingForReader(
            val info: PaymentInfo,
            val cardReaderInfo: ReaderInfo
        ) : Action() {
            override fun toString(): String = "WaitingForReader"
        }

        /**
         * configuring becomes isConfiguring on the ConnectingToReader state.
         */
        class ConnectingToReader(
            val info: PaymentInfo,
            val cardReaderInfo: ReaderInfo,
            val configuring: Boolean
        ) : Action() {
            override fun toString(): String = "ConnectingToReader"
        }

        class PowerOnReader(
            val info: PaymentInfo,
            val cardReaderInfo: ReaderInfo
        ) : Action() {
            override fun toString(): String = "PowerOnReader"
        }

        class WakingUpReader(
            val info: PaymentInfo,
            val cardReaderInfo: ReaderInfo
        ) : Action() {
            override fun toString(): String = "WakingUpReader"
        }

        /**
         * progress is a whole number here because transactionListener rounds the transaction's
         * value up before building this action.
         */
        class ReaderUpdating(
            val info: PaymentInfo,
            val cardReaderInfo: ReaderInfo,
            val progress: Int
        ) : Action() {
            override fun toString(): String = "ReaderUpdating"
        }

        class UpdateFailed(
            val info: PaymentInfo,
            val cardReaderInfo: ReaderInfo,
            val error: ReaderErrorCode
        ) : Action() {
            override fun toString(): String = "UpdateFailed"
        }

        class ReaderRebooting(
            val info: PaymentInfo,
            val cardReaderInfo: ReaderInfo
        ) : Action() {
            override fun toString(): String = "ReaderRebooting"
        }

        /**
         * The mode limits and accessibility modes travel into WaitingForGratuity.
         * reduceShowAvailable copies them into AccessibilityModeSelection so that reduceHideModes
         * can rebuild gratuity entry later.
         */
        class WaitForGratuity(
            val info: PaymentInfo,
            val cardReaderInfo: ReaderInfo,
            val mode: GratuityMode,
            val maxPercentage: Int,
            val allowCents: Boolean,
            val supportedAccessibilityModes: List<AccessibilityMode>
        ) : Action() {
            override fun toString(): String = "WaitForGratuity"
        }

        class SetWrongGratuityValue(
            val info: PaymentInfo,
            val cardReaderInfo: ReaderInfo,
            val mode: GratuityMode,
            val error: AmountError
        ) : Action() {
            override fun toString(): String = "SetWrongGratuityValue"
        }

        class ShowGratuityNotSupported(
            val info: PaymentInfo,
            val cardReaderInfo: ReaderInfo,
            val mode: GratuityMode
        ) : Action() {
            override fun toString(): String = "ShowGratuityNotSupported"
        }

        class Initializing(
            val info: PaymentInfo,
            val cardReaderInfo: ReaderInfo
        ) : Action() {
            override fun toString(): String = "Initializing"
        }

        class PresentCard(
            val info: PaymentInfo,
            val cardReaderInfo: ReaderInfo,
            val supportedAccessibilityModes: List<AccessibilityMode>
        ) : Action() {
            override fun toString(): String = "PresentCard"
        }

        /**
         * Unlike most actions, this carries no payment or reader info.
         * reduceConfigureAccessibilityMode takes both from the current SelectingAccessibilityMode
         * state.
         */
        class ConfigureAccessibilityMode(
            val mode: AccessibilityMode,
            val configurations: List<AccessibilityConfiguration>
        ) : Action() {
            override fun toString(): String = "ConfigureAccessibilityMode"
        }

        class CardPresented(
            val info: PaymentInfo,
            val cardReaderInfo: ReaderInfo,
            val entryMode: EntryMode
        ) : Action() {
            override fun toString(): String = "CardPresented"
        }

        class SelectPaymentApp(
            val info: PaymentInfo,
            val cardReaderInfo: ReaderInfo,
            val entryMode: EntryMode,
            val apps: List<NamedItem>
        ) : Action() {
            override fun toString(): String = "SelectPaymentApp"
        }

        /**
         * canSkipPin and digits come first here, ahead of info and reader info, and the
         * PinEntrance state receives them in the same order.
         */
        class PinEntrance(
            val canSkipPin: Boolean,
            val digits: Int,
            val info: PaymentInfo,
            val cardReaderInfo: ReaderInfo
        ) : Action() {
            override fun toString(): String = "PinEntrance"
        }

        class WrongPinEntered(
            val canSkipPin: Boolean,
            val lastAttempt: Boolean,
            val info: PaymentInfo,
            val cardReaderInfo: ReaderInfo
        ) : Action() {
            override fun toString(): String = "WrongPinEntered"
        }

        class Authorizing(
            val info: PaymentInfo,
            val cardReaderInfo: ReaderInfo,
            val cardEntryMode: EntryMode
        ) : Action() {
            override fun toString(): String = "Authorizing"
        }

        class RequireSignature(
            val info: PaymentInfo,
            val cardReaderInfo: ReaderInfo,
            val cardInfo: CardDetails,
            val merchantInfo: PublicName
        ) : Action() {
            override fun toString(): String = "RequireSignature"
        }

        class UploadingSignature(
            val info: PaymentInfo,
            val cardReaderInfo: ReaderInfo
        ) : Action() {
            override fun toString(): String = "UploadingSignature"
        }

        class RemoveCard(val info: PaymentInfo, val cardReaderInfo: ReaderInfo) : Action() {
            override fun toString(): String = "RemoveCard"
        }

        class Approved(val info: PaymentInfo, val cardReaderInfo: ReaderInfo) : Action() {
            override fun toString(): String = "Approved"
        }

        /**
         * The connection type is read from the completed state's reader, so it comes from a
         * non-null reader, though the string itself may be null.
         */
        class Complete(
            val info: PaymentInfo,
            val cardReaderInfo: ReaderInfo,
            val payload: Transaction.ResultPayload,
            val readerConnectionType: String?,
            val cardEntryMode: EntryMode
        ) : Action() {
            override fun toString(): String = "Complete"
        }

        /**
         * readerConnectionType is null whenever the failed transaction state has no reader
         * attached.
         */
        class Failed(
            val reason: FailureReason2,
            val readerConnectionType: String?
        ) : Action() {
            override fun toString(): String = "Failed"
        }
    }

    /**
     * Starts at Initial. mutate is passed in as the store's change callback, so every side effect
     * in this class is tied to a state transition rather than to the action that caused it.
     */
    private val stateStore: MutableState<ReaderState> =
        MutableState.create<ReaderState>(Initial, ::mutate)

    /**
     * Attached by mutate once configuration loading finishes, and dropped when a transaction is
     * adopted. An empty payment state becomes NoTransactions. A populated one becomes
     * HasTransactions with active transactions listed before finished ones, so a reference lookup
     * finds an active match first. Any other payment state is ignored.
     */
    private val transactionsListener = Observer<PaymentFeature.PaymentState> { state ->
        when (state) {
            is PaymentFeature.PaymentState.EmptyPaymentState -> dispatch(action = Action.NoTransactions)
            is PaymentFeature.PaymentState.TransactionsPaymentState -> dispatch(
                action = Action.HasTransactions(
                    transactions = state.activeTransactions + state.finishedTransactions
                )
            )
            else -> Unit
        }
    }

    /**
     * Observes the tipping store while configuration loads. A loaded configuration passes its
     * gratuity configs on. No configuration and offline both end loading without configs. The
     * waiting and loading states return from the lambda without dispatching, so the machine stays
     * in LoadingPaymentConfiguration until the store settles.
     */
    private val readersListener = Observer<TippingStore.State> { state ->
        val action = when (state) {
            is TippingStore.State.HasConfigurationState ->
                Action.PaymentConfigValue(gratuityConfigs = state.configuration.gratuityConfigs)
            TippingStore.State.NoConfigurationState,
            TippingStore.State.OfflineState -> Action.NoPaymentConfig
            is TippingStore.State.WaitingForNetworkState,
            is TippingStore.State.WaitingForRetryState,
            is TippingStore.State.LoadingState -> return@Observer
        }
        dispatch(action = action)
    }

    /**
     * Attached to one transaction's state for as long as the machine is in a HasTransaction state.
     * Each listed transaction state maps directly to the Action carrying the same data; for
     * example, update progress 42.3 is rounded up by ceil to 43. Unlisted states fall to the else
     * branch and dispatch nothing.
     */
    private val transactionListener = Observer<Transaction.TransactionState> { state ->
        when (state) {
            is TransactionState.BluetoothDisabledState -> dispatch(Action.BluetoothDisabled(state.info))
            is TransactionState.SelectReaderState -> dispatch(Action.SelectReader(state.info, state.readers))
            is TransactionState.NoReaderAvailableState ->
                dispatch(Action.ConnectReader(state.info, state.directPairUri))
            is TransactionState.SelectInstallmentState ->
                dispatch(Action.SelectInstallment(state.info, state.options))
            is TransactionState.ReservingReaderState ->
                dispatch(Action.WaitingForReader(state.info, state.readerInfo))
            is TransactionState.WaitingReaderConnectedState ->
                dispatch(Action.ConnectingToReader(state.info, state.readerInfo, state.configuring))
            is TransactionState.WaitingReaderTurnedOnState ->
                dispatch(Action.PowerOnReader(state.info, state.readerInfo))
            is TransactionState.WakingUpReaderState ->
                dispatch(Action.WakingUpReader(state.info, state.readerInfo))
            is TransactionState.ReaderUpdatingState -> dispatch(
                Action.ReaderUpdating(state.info, state.readerInfo, ceil(state.progress).toInt())
            )
            is TransactionState.UpdateFailedState ->
                dispatch(Action.UpdateFailed(state.info, state.readerInfo, state.error))
            is TransactionState.ReaderRebootingState ->
                dispatch(Action.ReaderRebooting(state.info, state.readerInfo))
            is TransactionState.WaitingForGratuityState -> dispatch(
                Action.WaitForGratuity(
                    state.info,
                    state.readerInfo,
                    state.mode,
                    state.maxPercentage,
                    state.allowCents,
                    state.availableAccessibilityModes
                )
            )
            is TransactionState.WrongGratuityValueState -> dispatch(
                Action.SetWrongGratuityValue(state.info, state.readerInfo, state.mode, state.error)
            )
            is TransactionState.GratuityNotSupportedState ->
                dispatch(Action.ShowGratuityNotSupported(state.info, state.readerInfo, state.mode))
            is TransactionState.InitializingState ->
                dispatch(Action.Initializing(state.info, state.readerInfo))
            is TransactionState.PresentCardState -> dispatch(
                Action.PresentCard(state.info, state.readerInfo, state.availableAccessibilityModes)
            )
            is TransactionState.AccessibilityConfiguredState ->
                dispatch(Action.ConfigureAccessibilityMode(state.accessibilityMode, state.configuration))
            is TransactionState.CardPresentedState ->
                dispatch(Action.CardPresented(state.info, state.readerInfo, state.cardEntryMode))
            is TransactionState.PaymentAppListState -> dispatch(
                Action.SelectPaymentApp(state.info, state.readerInfo, state.cardEntryMode, state.apps)
            )
            is TransactionState.PinEntranceState -> dispatch(
                Action.PinEntrance(state.canSkipPin, state.digits, state.info, state.readerInfo)
            )
            is TransactionState.WrongPinState -> dispatch(
                Action.WrongPinEntered(state.canSkipPin, state.lastAttempt, state.info, state.readerInfo)
            )
            is TransactionState.AuthorizingState ->
                dispatch(Action.Authorizing(state.info, state.readerInfo, state.cardEntryMode))
            is TransactionState.RequireSignatureState -> dispatch(
                Action.RequireSignature(state.info, state.readerInfo, state.cardInfo, state.merchantInfo)
            )
            is TransactionState.UploadingSignatureState ->
                dispatch(Action.UploadingSignature(state.info, state.readerInfo))
            is TransactionState.RemoveCardState -> dispatch(Action.RemoveCard(state.info, state.readerInfo))
            is TransactionState.ApprovedState -> dispatch(Action.Approved(state.info, state.readerInfo))
            is TransactionState.CompletedState -> dispatch(
                Action.Complete(
                    state.info,
                    state.readerInfo,
                    state.result,
                    state.reader.connectionType,
                    state.cardEntryMode
                )
            )
            is TransactionState.FailedState ->
                dispatch(Action.Failed(state.reason, state.reader?.connectionType))
            else -> Unit
        }
    }

    /**
     * Read-only view of stateStore for callers. Changes happen only through dispatch.
     */
    override val state: Observable<ReaderState> = stateStore

    /**
     * Caller intents take the same reduce, log and mutate path as states observed from the
     * listeners.
     */
    override fun dispatch(intent: ReaderEvent) {
        dispatch(action = Action.IntentReceived(intent = intent))
    }

    /**
     * Every input, from a caller or a listener, funnels through here, so reduction and logging
     * happen in one place.
     */
    private fun dispatch(action: Action) {
        // update passes the current state to the lambda and stores what it returns. Every
        // reducer's else branch returns the current instance, so an action that does not apply
        // leaves the state as it was.
        stateStore.update { current ->
            val result = reduce(current, action)
            // Logged even when nothing changed; in that case the same state appears on both sides
            // of the arrow.
            Logger.payment.log("State: $current -> $result. Action: $action")
            result
        }
    }

    /**
     * Runs side effects for a transition from old to new. Each check tests the kinds of both
     * states, so a command fires on entering a state rather than on every update. Effects run in
     * the written order: configuration and payment-feature listeners first, then the installment,
     * reader, schedule and selection commands, then the transaction listener swap, then the
     * remaining commands.
     */
    internal fun mutate(old: ReaderState, new: ReaderState) {
        val wasInitial = old is Initial
        // Leaving Initial for configuration loading starts observing the tipping store, which
        // feeds readersListener.
        if (wasInitial && new is LoadingPaymentConfiguration) {
            transactionsManager.store.state.observe(readersListener)
        }
        // StopEvent can send any state back to Initial, and this detaches the tipping-store
        // observer then. A transition from Initial to Initial does nothing here.
        if (!wasInitial && new is Initial) {
            transactionsManager.store.state.removeObserver(readersListener)
        }
        val wasLoading = old is LoadingPaymentConfiguration
        // Once configuration is resolved, the payment feature is watched so that
        // reduceNoTransactions or reduceHasTransactions can choose between resuming and
        // scheduling.
        if (wasLoading && new is ConnectingToTransactionsManager) {
            transactionsManager.state.observe(transactionsListener)
        }
        // Re-entering configuration loading from any other state detaches the payment-feature
        // listener, so that listener is attached only by the transition above.
        if (!wasLoading && new is LoadingPaymentConfiguration) {
            transactionsManager.state.removeObserver(transactionsListener)
        }

        // Entering SelectingInstallment from any other state sends the chosen option to the
        // transaction once.
        if (old !is SelectingInstallment && new is SelectingInstallment) {
            new.transaction.perform(Transaction.TransactionAction.SelectInstallmentAction(new.installmentOption))
        }

        // Entering ReservingReader sends the tag picked in reduceSelectReader. A later
        // ReservingReader while already in ReservingReader sends nothing more.
        if (old !is ReservingReader && new is ReservingReader) {
            new.transaction.perform(Transaction.TransactionAction.SelectReaderAction(new.tag))
        }

        // The schedule command is sent only on this exact transition, which reduceNoTransactions
        // and reduceHasTransactions both produce. Amount, reference, tipping config and features
        // come from the new Scheduling state. A Scheduling state kept across updates schedules
        // nothing again.
        if (old is ConnectingToTransactionsManager && new is Scheduling) {
            transactionsManager.dispatch(
                PaymentFeature.PaymentAction.ScheduleTransactionAction(
                    new.amount,
                    new.reference,
                    new.tippingConfig,
                    new.features
                )
            )
        }
        // Requires old to be PaymentAppsList, the only state reduceSelectApp accepts. The
        // transaction receives the applicationIndex taken from the SelectAppEvent.
        if (old is PaymentAppsList && new is SelectingPaymentsApp) {
            new.transaction.perform(Transaction.TransactionAction.SelectPaymentsAppAction(new.applicationIndex))
        }

        // The selected mode is sent only when coming straight from AccessibilityModeSelection, the
        // only state reduceSelectAccessibility accepts.
        if (old is AccessibilityModeSelection && new is SelectingAccessibilityMode) {
            new.transaction.perform(Transaction.TransactionAction.SelectAccessibilityModeAction(new.accessibilityMode))
        }

        // Both accessibility follow-ups need the previous state to be ConfigureAccessibilityMode.
        // A configure event sends the chosen configuration, and a cancel event sends the
        // cancel-configuration command.
        val wasConfiguring = old is ConfigureAccessibilityMode
        if (wasConfiguring && new is ConfiguringAccessibilityMode) {
            new.transaction.perform(Transaction.TransactionAction.ConfigureAccessibilityModeAction(new.configuration))
        }
        if (wasConfiguring && new is CancelingAccessibilityMode) {
            new.transaction.perform(Transaction.TransactionAction.CancelAccessibilityConfigurationAction)
        }

        // Tracks whether the previous state held a transaction; this decides both listener swaps
        // below.
        val wasTransactionHolder = old is HasTransaction
        // Entering the first HasTransaction state swaps listeners: the payment-feature listener is
        // dropped, and this transaction's state is observed instead. Moving between two
        // HasTransaction states changes neither listener, so observation stays on the transaction
        // first attached.
        if (!wasTransactionHolder && new is HasTransaction) {
            transactionsManager.state.removeObserver(transactionsListener)
            new.transaction.state.observe(transactionListener)
        }

        // Leaving every HasTransaction state detaches from the old transaction. The cast holds
        // because wasTransactionHolder already checked the type.
        if (wasTransactionHolder && new !is HasTransaction) {
            (old as HasTransaction).transaction.state.removeObserver(transactionListener)
        }

        // Sends the strokes carried over from the UploadSignatureEvent, but only when coming
        // straight from RequireSignature.
        if (old is RequireSignature && new is UploadSignature) {
            new.transaction.perform(Transaction.TransactionAction.UploadSignatureAction(new.strokes))
        }

        // Sends the amount, accessibility mode and preset flag that reduceSelectGratuity copied
        // from the SelectGratuityEvent.
        if (old is WaitingForGratuity && new is SelectingGratuity) {
            new.transaction.perform(
                Transaction.TransactionAction.SelectGratuityAction(new.gratuityAmount, new.accessibilityMode, new.presetFlag)
            )
        }

        // Declining gratuity on a reader that does not support it is forwarded to the transaction
        // only from GratuityNotSupported.
        if (old is GratuityNotSupported && new is CancelingGratuity) {
            new.transaction.perform(Transaction.TransactionAction.CancelGratuityAction)
        }

        // Any transition into Canceling sends one cancel to the transaction. Repeated updates
        // while already Canceling send no more.
        if (old !is Canceling && new is Canceling) {
            new.transaction.perform(Transaction.TransactionAction.CancelAction)
        }

        // Only a Failed state can reach CompletingFailedTransaction, and the transaction is told
        // once to complete the failed payment.
        if (old is Failed && new is CompletingFailedTransaction) {
            new.transaction.perform(Transaction.TransactionAction.CompleteFailedTransactionAction)
        }
    }

    /**
     * Routes each Action to its reducer. The when has no else over the sealed Action class, so a
     * new Action will not compile until it gets a branch here. Reducers only map states, except
     * reduceCancelActive and updateGratuityModes, which call out to other objects while the update
     * runs.
     */
    fun reduce(state: ReaderState, action: Action): ReaderState {
        return when (action) {
            is Action.IntentReceived -> reduceIntent(state, action.intent)
            is Action.PaymentConfigValue -> reducePaymentConfigValue(state, action)
            is Action.NoPaymentConfig -> reduceNoPaymentConfig(state, action)
            is Action.NoTransactions -> reduceNoTransactions(state, action)
            is Action.HasTransactions -> reduceHasTransactions(state, action)
            is Action.BluetoothDisabled -> reduceBluetoothDisabled(state, action)
            is Action.SelectInstallment -> reduceSelectInstallment(state, action)
            is Action.SelectReader -> reduceSelectReader(state, action)
            is Action.ConnectReader -> reduceConnectReader(state, action)
            is Action.WaitingForReader -> reduceWaitingForReader(state, action)
            is Action.ConnectingToReader -> reduceConnectingToReader(state, action)
            is Action.PowerOnReader -> reducePowerOnReader(state, action)
            is Action.WakingUpReader -> reduceWakingUpReader(state, action)
            is Action.ReaderUpdating -> reduceReaderUpdating(state, action)
            is Action.UpdateFailed -> reduceUpdateFailed(state, action)
            is Action.ReaderRebooting -> reduceReaderRebooting(state, action)
            is Action.WaitForGratuity -> reduceWaitForGratuity(state, action)
            is Action.SetWrongGratuityValue -> reduceSetWrongGratuityValue(state, action)
            is Action.ShowGratuityNotSupported -> reduceShowGratuityNotSupported(state, action)
            is Action.Initializing -> reduceInitializing(state, action)
            is Action.PresentCard -> reducePresentCard(state, action)
            is Action.ConfigureAccessibilityMode -> reduceConfigureAccessibilityMode(
                state,
                action
            )

            is Action.CardPresented -> reduceCardPresented(state, action)
            is Action.SelectPaymentApp -> reduceSelectPaymentApp(state, action)
            is Action.PinEntrance -> reducePinEntrance(state, action)
            is Action.WrongPinEntered -> reduceWrongPinEntered(state, action)
            is Action.Authorizing -> reduceAuthorizing(state, action)
            is Action.RequireSignature -> reduceRequireSignature(state, action)
            is Action.UploadingSignature -> reduceUploadingSignature(state, action)
            is Action.RemoveCard -> reduceRemoveCard(state, action)
            is Action.Approved -> reduceApproved(state, action)
            is Action.Complete -> reduceComplete(state, action)
            is Action.Failed -> reduceFailed(state, action)
        }
    }

    /**
     * Like most transaction-driven reducers below, this applies only in a HasTransaction state. It
     * takes info and reader info from the action and keeps the current transaction. In any other
     * state the action is ignored.
     */
    private fun reduceApproved(state: ReaderState, action: Action.Approved): ReaderState {
        return when (state) {
            is HasTransaction -> Approved(
                action.info,
                action.cardReaderInfo,
                state.transaction
            )

            else -> state
        }
    }

    /**
     * Keeps the card entry mode reported for authorization alongside the current transaction.
     */
    private fun reduceAuthorizing(state: ReaderState, action: Action.Authorizing): ReaderState {
        return when (state) {
            is HasTransaction -> Authorizing(
                action.info,
                action.cardReaderInfo,
                action.cardEntryMode,
                state.transaction
            )

            else -> state
        }
    }

    /**
     * Only transaction-holding states react to Bluetooth being off.
     */
    private fun reduceBluetoothDisabled(
        state: ReaderState,
        action: Action.BluetoothDisabled
    ): ReaderState {
        // A repeat emission while already BluetoothDisabled returns the existing instance, so the
        // info from the first emission is kept.
        return when (state) {
            is HasTransaction -> when (state) {
                is BluetoothDisabled -> state
                else -> BluetoothDisabled(
                    action.info,
                    state.transaction
                )
            }

            else -> state
        }
    }

    private fun reduceCardPresented(
        state: ReaderState,
        action: Action.CardPresented
    ): ReaderState {
        return when (state) {
            is HasTransaction -> CardPresented(
                action.info,
                action.cardReaderInfo,
                action.entryMode,
                state.transaction
            )

            else -> state
        }
    }

    /**
     * Completed is built from the action alone and is not given the current transaction.
     */
    private fun reduceComplete(state: ReaderState, action: Action.Complete): ReaderState {
        return when (state) {
            is HasTransaction -> Completed(
                action.info,
                action.cardReaderInfo,
                action.payload,
                action.readerConnectionType,
                action.cardEntryMode
            )

            else -> state
        }
    }

    /**
     * Unlike the other transaction reducers, this applies only right after a mode was chosen
     * (SelectingAccessibilityMode). It keeps info and reader info from that state because the
     * action carries only the mode and the configurations.
     */
    private fun reduceConfigureAccessibilityMode(
        state: ReaderState,
        action: Action.ConfigureAccessibilityMode
    ): ReaderState {
        return when (state) {
            is SelectingAccessibilityMode -> ConfigureAccessibilityMode(
                state.info,
                state.cardReaderInfo,
                action.mode,
                state.transaction,
                action.configurations
            )

            else -> state
        }
    }

    /**
     * Reached when no reader is available. The state keeps the transaction and the optional
     * direct-pair URI.
     */
    private fun reduceConnectReader(state: ReaderState, action: Action.ConnectReader): ReaderState =
        when (state) {
            is HasTransaction -> ConnectReader(
                action.info,
                state.transaction,
                action.directPairUri
            )

            else -> state
        }

    private fun reduceConnectingToReader(
        state: ReaderState,
        action: Action.ConnectingToReader
    ): ReaderState {
        // The named arguments map the action's configuring flag to isConfiguring.
        return when (state) {
            is HasTransaction -> ConnectingToReader(
                info = action.info,
                cardReaderInfo = action.cardReaderInfo,
                transaction = state.transaction,
                isConfiguring = action.configuring
            )

            else -> state
        }
    }

    /**
     * Keeps the transaction so that a later CompleteFailedTransactionEvent can act on it.
     */
    private fun reduceFailed(state: ReaderState, action: Action.Failed): ReaderState {
        return when (state) {
            is HasTransaction -> Failed(
                state.transaction,
                action.reason,
                action.readerConnectionType
            )

            else -> state
        }
    }

    /**
     * Looks up the transaction by reference id. Example: while Scheduling reference R, a list
     * without R keeps Scheduling until the scheduled transaction appears, and a list containing R
     * moves on to ConnectingToTransaction. Every other state ignores transaction lists.
     */
    private fun reduceHasTransactions(
        state: ReaderState,
        action: Action.HasTransactions
    ): ReaderState {
        return when (state) {
            is Scheduling -> {
                val transaction =
                    action.transactions.firstOrNull { it.reference.id == state.reference.id }
                if (transaction != null) {
                    ConnectingToTransaction(transaction)
                } else {
                    state
                }
            }

            is ConnectingToTransactionsManager -> {
                // A transaction that already exists for this reference is resumed rather than
                // scheduling a second one.
                val transaction =
                    action.transactions.firstOrNull { it.reference.id == state.reference.id }
                if (transaction != null) {
                    ConnectingToTransaction(transaction)
                } else {
                    // Moving to Scheduling from here triggers the schedule command in mutate.
                    Scheduling(
                        state.amount,
                        state.reference,
                        state.tippingConfig,
                        state.features
                    )
                }
            }

            else -> state
        }
    }

    /**
     * The transaction's initializing state maps to StartingTransaction here, not to a state named
     * Initializing.
     */
    private fun reduceInitializing(state: ReaderState, action: Action.Initializing): ReaderState {
        return when (state) {
            is HasTransaction -> StartingTransaction(
                info = action.info,
                cardReaderInfo = action.cardReaderInfo,
                transaction = state.transaction
            )

            else -> state
        }
    }

    /**
     * A missing configuration, or an offline store, still lets the payment continue; gratuity
     * modes are just not pushed to the store.
     */
    private fun reduceNoPaymentConfig(state: ReaderState, action: Action.NoPaymentConfig): ReaderState =
        when (state) {
            is LoadingPaymentConfiguration -> ConnectingToTransactionsManager(
                state.amount,
                state.reference,
                state.tippingConfig,
                state.features
            )

            else -> state
        }

    /**
     * An empty payment feature means there is nothing to resume, so the payment goes straight to
     * Scheduling and mutate sends the schedule command.
     */
    private fun reduceNoTransactions(state: ReaderState, action: Action.NoTransactions): ReaderState =
        when (state) {
            is ConnectingToTransactionsManager -> Scheduling(
                state.amount,
                state.reference,
                state.tippingConfig,
                state.features
            )

            else -> state
        }

    /**
     * Applies only while loading configuration. A late configuration value in any other state is
     * ignored.
     */
    private fun reducePaymentConfigValue(
        state: ReaderState,
        action: Action.PaymentConfigValue
    ): ReaderState {
        return when (state) {
            is LoadingPaymentConfiguration -> {
                // Runs inside the reducer, before the state leaves loading. Gratuity modes
                // therefore reach the tipping store before scheduling can happen, because
                // scheduling only follows ConnectingToTransactionsManager.
                state.updateGratuityModes(gratuityConfigs = action.gratuityConfigs)
                ConnectingToTransactionsManager(
                    state.amount,
                    state.reference,
                    state.tippingConfig,
                    state.features
                )
            }

            else -> state
        }
    }

    private fun reducePinEntrance(state: ReaderState, action: Action.PinEntrance): ReaderState {
        return when (state) {
            is HasTransaction -> PinEntrance(
                action.canSkipPin,
                action.digits,
                action.info,
                action.cardReaderInfo,
                state.transaction
            )

            else -> state
        }
    }

    /**
     * The transaction's waiting-for-power-on state maps to ReaderIsSwitchedOff.
     */
    private fun reducePowerOnReader(
        state: ReaderState,
        action: Action.PowerOnReader
    ): ReaderState {
        return when (state) {
            is HasTransaction -> ReaderIsSwitchedOff(action.info, action.cardReaderInfo, state.transaction)
            else -> state
        }
    }

    private fun reducePresentCard(
        state: ReaderState,
        action: Action.PresentCard
    ): ReaderState {
        return when (state) {
            is HasTransaction -> PresentCard(
                action.info,
                action.cardReaderInfo,
                action.supportedAccessibilityModes,
                state.transaction
            )

            else -> state
        }
    }

    /**
     * Keeps the transaction while the reader reboots. Later reader states arrive through the same
     * listener.
     */
    private fun reduceReaderRebooting(
        state: ReaderState, action: Action.ReaderRebooting
    ): ReaderState {
        return when (state) {
            is HasTransaction -> ReaderRebooting(
                action.info,
                action.cardReaderInfo,
                state.transaction
            )

            else -> state
        }
    }

    /**
     * Each new progress value builds a fresh ReaderUpdating state, so the screen follows every
     * rounded percentage.
     */
    private fun reduceReaderUpdating(
        state: ReaderState,
        action: Action.ReaderUpdating
    ): ReaderState {
        return when (state) {
            is HasTransaction -> ReaderUpdating(
                action.info,
                action.cardReaderInfo,
                action.progress,
                state.transaction
            )

            else -> state
        }
    }

    /**
     * The transaction's remove-card state maps to WaitingCardRemoval.
     */
    private fun reduceRemoveCard(state: ReaderState, action: Action.RemoveCard): ReaderState {
        return when (state) {
            is HasTransaction -> WaitingCardRemoval(
                action.info,
                action.cardReaderInfo,
                state.transaction
            )

            else -> state
        }
    }

    private fun reduceRequireSignature(
        state: ReaderState,
        action: Action.RequireSignature
    ): ReaderState {
        return when (state) {
            is HasTransaction -> RequireSignature(
                action.info,
                action.cardReaderInfo,
                action.cardInfo,
                action.merchantInfo,
                state.transaction
            )

            else -> state
        }
    }

    /**
     * Stores the offered options and the transaction, so that reduceSelectInstallmentEvent can
     * accept the caller's choice.
     */
    private fun reduceSelectInstallment(
        state: ReaderState,
        action: Action.SelectInstallment
    ): ReaderState {
        return when (state) {
            is HasTransaction -> SelectInstallment(action.options, action.info,
                state.transaction
            )

            else -> state
        }
    }

    /**
     * Keeps only each app's name, in the original order, together with the entry mode. The later
     * selection comes from the SelectAppEvent.
     */
    private fun reduceSelectPaymentApp(
        state: ReaderState,
        action: Action.SelectPaymentApp
    ): ReaderState {
        return when (state) {
            is HasTransaction -> PaymentAppsList(
                info = action.info,
                cardReaderInfo = action.cardReaderInfo,
                cardEntryMode = action.entryMode,
                apps = action.apps.map { it.name }.toList(),
                transaction = state.transaction
            )

            else -> state
        }
    }

    /**
     * Chooses one reader without asking the caller.
     */
    private fun reduceSelectReader(state: ReaderState, action: Action.SelectReader): ReaderState {
        return when (state) {
            is HasTransaction -> {
                // Picks the first online reader, or the last reader if none is online. Example: [A
                // offline, B online, C online] gives B, and [A offline, B offline] gives B. An
                // empty list makes last() throw NoSuchElementException.
                val readerInfo =
                    action.readers.firstOrNull { it.isOnline } ?: action.readers.last()
                ReservingReader(
                    tag = readerInfo.tag,
                    info = action.info,
                    transaction = state.transaction
                )
            }

            else -> state
        }
    }

    /**
     * The error and mode from the transaction are kept so that the rejected gratuity can be shown.
     */
    private fun reduceSetWrongGratuityValue(
        state: ReaderState,
        action: Action.SetWrongGratuityValue
    ): ReaderState {
        return when (state) {
            is HasTransaction -> WrongGratuityValue(
                action.info,
                action.cardReaderInfo,
                state.transaction,
                action.mode,
                action.error
            )

            else -> state
        }
    }

    /**
     * Entering this state enables reduceCancelGratuity, which is the only way out driven from this
     * class.
     */
    private fun reduceShowGratuityNotSupported(
        state: ReaderState,
        action: Action.ShowGratuityNotSupported
    ): ReaderState {
        return when (state) {
            is HasTransaction -> GratuityNotSupported(
                action.info,
                action.cardReaderInfo,
                state.transaction,
                action.mode
            )

            else -> state
        }
    }

    private fun reduceUpdateFailed(state: ReaderState, action: Action.UpdateFailed): ReaderState {
        return when (state) {
            is HasTransaction -> UpdateFailed(
                action.info,
                action.cardReaderInfo,
                action.error,
                state.transaction
            )

            else -> state
        }
    }

    private fun reduceUploadingSignature(
        state: ReaderState,
        action: Action.UploadingSignature
    ): ReaderState {
        return when (state) {
            is HasTransaction -> UploadingSignature(
                action.info,
                action.cardReaderInfo,
                state.transaction
            )

            else -> state
        }
    }

    /**
     * Copies the limits and accessibility modes that reduceShowAvailable later carries into
     * AccessibilityModeSelection.
     */
    private fun reduceWaitForGratuity(
        state: ReaderState,
        action: Action.WaitForGratuity
    ): ReaderState {
        return when (state) {
            is HasTransaction -> WaitingForGratuity(
                action.info,
                action.cardReaderInfo,
                state.transaction,
                action.mode,
                action.maxPercentage,
                action.allowCents,
                action.supportedAccessibilityModes
            )

            else -> state
        }
    }

    private fun reduceWaitingForReader(
        state: ReaderState,
        action: Action.WaitingForReader
    ): ReaderState {
        return when (state) {
            is HasTransaction -> WaitingForReader(
                action.info,
                action.cardReaderInfo,
                state.transaction
            )

            else -> state
        }
    }

    private fun reduceWakingUpReader(
        state: ReaderState,
        action: Action.WakingUpReader
    ): ReaderState {
        return when (state) {
            is HasTransaction -> WakingUpReader(
                action.info,
                action.cardReaderInfo,
                state.transaction
            )

            else -> state
        }
    }

    /**
     * lastAttempt travels alongside canSkipPin so that the final try can be shown.
     */
    private fun reduceWrongPinEntered(
        state: ReaderState,
        action: Action.WrongPinEntered
    ): ReaderState {
        return when (state) {
            is HasTransaction -> WrongPinEntered(
                action.canSkipPin,
                action.lastAttempt,
                action.info,
                action.cardReaderInfo,
                state.transaction
            )

            else -> state
        }
    }

    /**
     * Maps caller intents. Each reducer accepts its intent only in specific states and otherwise
     * returns the state unchanged. StopEvent resets to Initial from any state, and
     * CancelActiveTransactionsEvent acts on transactions without changing state.
     */
    private fun reduceIntent(
        state: ReaderState,
        intent: ReaderEvent
    ): ReaderState {
        return when (intent) {
            is ReaderEvent.StartEvent -> reduceStart(state, intent)
            is ReaderEvent.SelectInstallmentEvent -> reduceSelectInstallmentEvent(state, intent)
            is ReaderEvent.SelectAppEvent -> reduceSelectApp(state, intent)
            is ReaderEvent.SelectGratuityEvent -> reduceSelectGratuity(state, intent)
            is ReaderEvent.CancelGratuityEvent -> reduceCancelGratuity(state)
            is ReaderEvent.StopEvent -> Initial
            is ReaderEvent.UploadSignatureEvent -> reduceUploadSignature(state, intent)
            is ReaderEvent.CancelEvent -> reduceCancel(state, intent)
            is ReaderEvent.ShowAvailableAccessibilityModesEvent -> reduceShowAvailable(state)
            is ReaderEvent.HideAvailableAccessibilityModesEvent -> reduceHideAvailable(state, intent)
            is ReaderEvent.SelectAccessibilityModeEvent -> reduceSelectAccessibility(state, intent)
            is ReaderEvent.ConfigureAccessibilityModeEvent -> reduceConfigureEvent(state, intent)
            is ReaderEvent.CancelAccessibilityModeEvent -> reduceCancelAccessibility(state)
            is ReaderEvent.HideAccessibilityModesEvent -> reduceHideModes(state)
            is ReaderEvent.CompleteFailedTransactionEvent -> reduceCompleteFailed(state)
            is ReaderEvent.CancelActiveTransactionsEvent -> reduceCancelActive(state)
        }
    }

    /**
     * Starting is accepted only from Initial, so a StartEvent during a payment is ignored. The
     * amount, reference, tipping configuration and features ride along through every
     * pre-transaction state up to Scheduling.
     */
    private fun reduceStart(state: ReaderState, intent: ReaderEvent.StartEvent): ReaderState = when (state) {
        is Initial -> LoadingPaymentConfiguration(
            intent.amount,
            intent.reference,
            intent.tippingConfiguration,
            intent.features
        )

        else -> state
    }

    /**
     * Valid only while the app list is shown. The chosen app goes into SelectingPaymentsApp, and
     * mutate forwards it.
     */
    private fun reduceSelectApp(
        state: ReaderState,
        intent: ReaderEvent.SelectAppEvent
    ): ReaderState = when (state) {
        is PaymentAppsList -> SelectingPaymentsApp(
            state.info,
            state.cardReaderInfo,
            state.cardEntryMode,
            intent.app,
            state.transaction
        )

        else -> state
    }

    /**
     * Valid only while waiting for gratuity. The amount, mode and preset flag come from the
     * intent, and mutate sends them to the transaction.
     */
    private fun reduceSelectGratuity(
        state: ReaderState,
        intent: ReaderEvent.SelectGratuityEvent
    ): ReaderState = when (state) {
        is WaitingForGratuity -> SelectingGratuity(
            state.info,
            state.cardReaderInfo,
            state.transaction,
            intent.mode,
            intent.gratuity,
            intent.isPreset
        )

        else -> state
    }

    /**
     * Valid only after the transaction offered installments.
     */
    private fun reduceSelectInstallmentEvent(
        state: ReaderState,
        intent: ReaderEvent.SelectInstallmentEvent
    ): ReaderState = when (state) {
        is SelectInstallment -> SelectingInstallment(
            intent.option,
            state.info,
            state.transaction
        )

        else -> state
    }

    /**
     * Valid only while a signature is required. The card and merchant info are kept alongside the
     * signature.
     */
    private fun reduceUploadSignature(
        state: ReaderState,
        intent: ReaderEvent.UploadSignatureEvent
    ): ReaderState = when (state) {
        is RequireSignature -> UploadSignature(
            intent.signature,
            state.info,
            state.cardReaderInfo,
            state.cardInfo,
            state.merchantInfo,
            state.transaction
        )

        else -> state
    }

    /**
     * Cancels only when the state both holds a transaction and is marked CancellableState. States
     * before a transaction exists, and non-cancellable ones, ignore the event.
     */
    private fun reduceCancel(
        state: ReaderState,
        intent: ReaderEvent.CancelEvent
    ): ReaderState =
        if (state is HasTransaction && state is CancellableState) {
            Canceling(state.transaction)
        } else {
            state
        }

    /**
     * Cancels every transaction the payment feature currently lists, not just the one this machine
     * follows, and returns the state unchanged. Any resulting state changes arrive later through
     * the listeners. The call runs inside the store update, once each time this reducer is
     * evaluated.
     */
    private fun reduceCancelActive(state: ReaderState): ReaderState {
        transactionsManager.transactions.value.forEach {
            it.perform(Transaction.TransactionAction.CancelAction)
        }
        return state
    }

    /**
     * Valid only while a configuration is being offered. mutate then sends the
     * cancel-configuration command.
     */
    private fun reduceCancelAccessibility(state: ReaderState): ReaderState = when (state) {
        is ConfigureAccessibilityMode -> CancelingAccessibilityMode(
            state.info,
            state.cardReaderInfo,
            state.transaction
        )

        else -> state
    }

    /**
     * Valid only after the transaction reported that gratuity is not supported.
     */
    private fun reduceCancelGratuity(state: ReaderState): ReaderState = when (state) {
        is GratuityNotSupported -> CancelingGratuity(
            state.info,
            state.cardReaderInfo,
            state.transaction
        )

        else -> state
    }

    /**
     * Only a Failed state can be completed this way, and the transaction is taken from it.
     */
    private fun reduceCompleteFailed(state: ReaderState): ReaderState = when (state) {
        is Failed -> CompletingFailedTransaction(state.payTransaction)

        else -> state
    }

    /**
     * Valid only while a configuration is being offered. The mode and config come from the intent.
     */
    private fun reduceConfigureEvent(
        state: ReaderState,
        intent: ReaderEvent.ConfigureAccessibilityModeEvent
    ): ReaderState = when (state) {
        is ConfigureAccessibilityMode -> ConfiguringAccessibilityMode(
            state.info,
            state.cardReaderInfo,
            intent.mode,
            intent.config,
            state.transaction
        )

        else -> state
    }

    // Returns to gratuity entry only when the gratuity details were kept while showing the modes
    private fun reduceHideModes(state: ReaderState): ReaderState {
        if (state is AccessibilityModeSelection) {
            // The null checks also smart-cast the three fields to non-null for the
            // WaitingForGratuity constructor.
            if (state.mode != null && state.maxPercentage != null && state.allowCents != null) {
                return WaitingForGratuity(
                    state.info,
                    state.cardReaderInfo,
                    state.transaction,
                    state.mode,
                    state.maxPercentage,
                    state.allowCents,
                    state.supportedAccessibilityModes
                )
            }
        }
        return state
    }

    /**
     * Always returns to PresentCard, even when the selection was opened from WaitingForGratuity.
     * reduceHideModes is the path back to gratuity entry.
     */
    private fun reduceHideAvailable(
        state: ReaderState,
        intent: ReaderEvent.HideAvailableAccessibilityModesEvent
    ): ReaderState = when (state) {
        is AccessibilityModeSelection -> PresentCard(
            state.info,
            state.cardReaderInfo,
            state.supportedAccessibilityModes,
            state.transaction
        )

        else -> state
    }

    /**
     * The chosen mode replaces the selection screen. mutate sends it because the previous state
     * was AccessibilityModeSelection.
     */
    private fun reduceSelectAccessibility(
        state: ReaderState,
        intent: ReaderEvent.SelectAccessibilityModeEvent
    ): ReaderState = when (state) {
        is AccessibilityModeSelection -> SelectingAccessibilityMode(
            state.info,
            state.cardReaderInfo,
            intent.mode,
            state.transaction
        )

        else -> state
    }

    /**
     * Only card presentation and gratuity entry can open the mode list. From gratuity entry, the
     * mode, maxPercentage and allowCents are kept so that reduceHideModes can restore it.
     */
    private fun reduceShowAvailable(
        state: ReaderState
    ): ReaderState = when (state) {
        is PresentCard -> AccessibilityModeSelection(
            state.info,
            state.cardReaderInfo,
            state.supportedAccessibilityModes,
            state.transaction
        )

        is WaitingForGratuity -> AccessibilityModeSelection(
            state.info,
            state.cardReaderInfo,
            state.supportedAccessibilityModes,
            state.transaction,
            state.mode,
            state.maxPercentage,
            state.allowCents
        )

        else -> state
    }

    // Picks the gratuity mode for every reader model from the tipping configuration and the received gratuity configs
    private fun LoadingPaymentConfiguration.updateGratuityModes(gratuityConfigs: List<GratuityConfig?>) {
        // The style comes from the tipping configuration on the LoadingPaymentConfiguration
        // receiver.
        val torlatroReaderStyle = tippingConfig?.torlatroReaderTippingStyle
        // The first mode in the list is taken as the model's config, so a second MirivoV2 entry is
        // never consulted.
        val mirivoV2Config = gratuityConfigs.firstOrNull { it?.readerModel == ReaderModel.MirivoV2 }
        // The default for MirivoV1 and MirivoV2 is the last configured mode. When the mode list is
        // null or empty it falls back to defaultMode, so a config with modes [Amount, Percentage]
        // gives Percentage.
        val mirivoV2Default = mirivoV2Config?.availableStyles?.lastOrNull() ?: mirivoV2Config?.settingStyle
        val mirivoV2Mode = when (torlatroReaderStyle) {
            // With no tipping config, or no Torlatro reader style in it, MirivoV1 and MirivoV2 get a
            // null mode.
            null -> null
            TorlatroReaderTippingStyle.Default -> mirivoV2Default
            // Example: modes [Percentage, ExtraAmount] give ExtraAmount. Modes [Percentage] alone
            // fall back to the default, which is that same Percentage.
            TorlatroReaderTippingStyle.Amount ->
                mirivoV2Config?.availableStyles?.firstOrNull { it !is GratuityMode.PercentageMode } ?: mirivoV2Default
            // Example: modes [ExtraAmount, Percentage] give Percentage. Without any Percentage
            // mode, the default is used instead.
            TorlatroReaderTippingStyle.Percentage ->
                mirivoV2Config?.availableStyles?.firstOrNull { it is GratuityMode.PercentageMode } ?: mirivoV2Default
            // Ignores the mode list and uses settingStyle only when the config exists and is
            // enabled. Otherwise the result is null, with no fallback to the default.
            TorlatroReaderTippingStyle.SDKConfigured ->
                if (mirivoV2Config != null && mirivoV2Config.isEnabled) mirivoV2Config.settingStyle else null
            TorlatroReaderTippingStyle.None -> null
        }

        val payPalReaderStyle = tippingConfig?.payPalReaderTippingStyle
        // Looked up separately for MirivoV3, with the same first-match rule as MirivoV2.
        val mirivoV3Config = gratuityConfigs.firstOrNull { it?.readerModel == ReaderModel.MirivoV3 }
        // Unlike the MirivoV2 default, this has no defaultMode fallback. A null or empty mode list
        // leaves it null.
        val mirivoV3Default = mirivoV3Config?.availableStyles?.lastOrNull()
        // A null PayPal style is handled together with None in the last branch.
        val mirivoV3Mode = when (payPalReaderStyle) {
            PayPalReaderTippingStyle.Default -> mirivoV3Default
            // Example: modes [Percentage, TotalAmount, ExtraAmount] give TotalAmount, the first
            // amount mode. With no amount mode at all, the MirivoV3 default is used.
            PayPalReaderTippingStyle.CustomAmount ->
                mirivoV3Config?.availableStyles?.firstOrNull {
                    it is GratuityMode.ExtraAmountMode || it is GratuityMode.TotalAmountMode
                } ?: mirivoV3Default
            is PayPalReaderTippingStyle.PredefinedPercentage -> {
                // A predefined-percentage style is honoured only when the MirivoV3 config exposes
                // a Percentage mode, because that mode's settings are reused for the new one.
                // Otherwise the MirivoV3 default is used.
                val percentageMode = mirivoV3Config?.availableStyles?.firstOrNull { it is GratuityMode.PercentageMode }
                if (mirivoV3Config != null && percentageMode != null) {
                    // options may be null. The smart cast from the is branch gives access to them
                    // on the predefined style.
                    val options = payPalReaderStyle.options
                    if (options != null) {
                        // The new mode combines the style's options, limited against the config's
                        // maxPercentage, with the value of the config's own Percentage mode.
                        GratuityMode.PercentageMode(
                            options.clampPercentages(mirivoV3Config.maxPercentage),
                            percentageMode.value
                        )
                    } else {
                        // Without options, the mode keeps the config's value but has an empty
                        // percentage list.
                        GratuityMode.PercentageMode(emptyList(), percentageMode.value)
                    }
                } else {
                    mirivoV3Default
                }
            }
            // The same enabled check as the MirivoV2 branch: settingStyle is used or the result is
            // null, never the default.
            PayPalReaderTippingStyle.SDKConfigured ->
                if (mirivoV3Config != null && mirivoV3Config.isEnabled) mirivoV3Config.settingStyle else null
            PayPalReaderTippingStyle.None, null -> null
        }

        val mirivoTouchConfig = gratuityConfigs.firstOrNull { it?.readerModel == ReaderModel.MirivoTouchV1 }
        // MirivoTouchV1 ignores the tipping styles entirely. Only its config's enabled flag and
        // defaultMode matter.
        val mirivoTouchMode =
            if (mirivoTouchConfig != null && mirivoTouchConfig.isEnabled) mirivoTouchConfig.settingStyle else null

        // The when has no else, so ReaderModel has exactly these four entries. The store therefore
        // receives four SelectApiTippingStyleAction dispatches, one per model.
        ReaderModel.values().map { model ->
            val mode = when (model) {
                // MirivoV1 has no config lookup of its own and always receives the mode worked out
                // for MirivoV2.
                ReaderModel.MirivoV1, ReaderModel.MirivoV2 -> mirivoV2Mode
                ReaderModel.MirivoV3 -> mirivoV3Mode
                ReaderModel.MirivoTouchV1 -> mirivoTouchMode
            }
            // Sent for every model, including models whose mode resolved to null.
            transactionsManager.store.dispatch(
                TippingStore.Action.SelectApiTippingStyleAction(model, mode)
            )
        }
    }

    /**
     * States that carry a transaction implement this. The reducers use it to carry the transaction
     * forward, and mutate uses it to decide when to observe or release a transaction's state.
     */
    interface HasTransaction {
        val transaction: Transaction
    }

}
