/*
 * Runs one card payment as a state machine over TransactionState. Caller actions and the callbacks
 * from the configuration store, the readers list, the reserved reader and Bluetooth status all go
 * through perform, which asks reduce for the next state. reduce and reduceReaderEvent compute
 * states; the only fields they change are the cancelled flag and the stored approval. mutate takes
 * each old and new state pair, attaches and detaches those observers as the states that need them
 * are entered and left, and sends the reader one command per newly entered kind of state. The
 * store is created in InitialState and given a callback built from this transaction.
 */
package com.torlatro.sdk.feature.cardreader.payment

import app.cardpayment.ApprovedPayload
import app.cardpayment.CardDetails
import app.cardpayment.EntryMode
import app.cardpayment.InstallmentOptionsProvider
import app.cardpayment.PaymentConfig
import app.cardpayment.PaymentEventListener
import app.cardpayment.PublicName
import app.cardpayment.ReaderInfo
import app.cardpayment.ReaderSignal
import app.cardpayment.ReaderSnapshot
import app.cardpayment.createPaymentConfig
import app.logging3.Logger as Logger2
import app.payment.config.TippingStore
import cardreader.BluetoothController
import cardreader.CardPresence
import cardreader.CardStatus
import cardreader.CommandHandler
import cardreader.Translations
import com.torlatro.sdk.feature.cardreader.payment.GratuityValidator.GratuityResult
import com.torlatro.sdk.feature.cardreader.payment.Transaction.TransactionAction
import com.torlatro.sdk.feature.cardreader.payment.Transaction.TransactionState
import device.Clock
import state.observable.MutableState
import state.observable.Observable
import state.observable.Observer
import java.util.UUID
import cardreader.ReaderEvent as ReaderStateEvent

/**
 * One card payment: loads the payment configuration, picks and reserves a reader, follows the
 * reader's payment steps (gratuity, card, PIN, authorisation, signature, card removal) and ends in
 * CompletedState or FailedState. Every input arrives through perform; the state only changes in
 * reduce, and the reader is only talked to in mutate, on entering a state.
 */
internal class CardPaymentTransaction(
    override val id: UUID,
    override val reference: TransactionReference,
    private val paymentConfigState: Observable<TippingStore.State>,
    private val reporter: GratuityEventSink,
    private val readersProvider: ReadersProviderHolder,
    private val messages: Translations,
    private val clock: Clock,
    private val readerConnectionAvailabilityChecker: BluetoothController?,
    private val currencyConfigSelector: CurrencyConfigSelector,
    private val gratuityValidator: GratuityValidator,
    paymentStoreFactory: (TransactionState, (TransactionState, TransactionState) -> Unit) -> MutableState<TransactionState>,
) : Transaction {

    /**
     * The factory's second argument is the store's (old, new) state callback. It is built from
     * this transaction, and mutate has that shape.
     */
    private val mutableState: MutableState<TransactionState> =
        paymentStoreFactory(TransactionState.InitialState, TransactionMutateReference(this))

    /**
     * Callers get the same store, but only as a read-only Observable, so every state change has to
     * go through perform.
     */
    override val state: Observable<TransactionState> = mutableState

    /**
     * The last approval seen from the reader. CompletedState is built from it when the reader
     * reports the end of the payment.
     */
    private var approvedPayload: ApprovedPayload? = null

    /**
     * A cancel asked before a reader was reserved. No reader can be told of it, so the payment
     * ends at once without one, or, while it chooses a reader or waits for Bluetooth, fails on the
     * reader it picks next, without starting there.
     */
    private var cancelled = false

    /**
     * Loading states of the configuration store are ignored. Only a loaded configuration or an
     * explicit "none" reaches reduce, and only LoadingPaymentInfoState reacts to a loaded one.
     */
    private val paymentConfigObserver = Observer<TippingStore.State> { config ->
        when (config) {
            is TippingStore.State.HasConfigurationState -> perform(TransactionAction.PaymentInfoAction(config.configuration))
            is TippingStore.State.NoConfigurationState -> perform(TransactionAction.NoPaymentConfigAction)
            else -> Unit
        }
    }

    /**
     * Idle is ignored. Empty becomes an empty list, so pickReader lands in NoReaderAvailableState
     * and waits for the next list.
     */
    private val readersObserver = Observer<ReadersProviderHolder.ReadersState> { readers ->
        when (readers) {
            is ReadersProviderHolder.ReadersState.Readers -> perform(TransactionAction.AvailableReadersAction(readers.readers))
            is ReadersProviderHolder.ReadersState.Empty -> perform(TransactionAction.AvailableReadersAction(listOf()))
            is ReadersProviderHolder.ReadersState.Idle -> Unit
        }
    }

    /**
     * Every event of the reserved reader is forwarded unfiltered. reduceReaderEvent decides
     * whether it belongs to this payment.
     */
    private val readerObserver = Observer<ReaderStateEvent> { event ->
        perform(TransactionAction.UpdateReaderStateAction(event))
    }

    /**
     * Attached as soon as a reader is reserved and kept through BluetoothDisabledState, so both
     * switching off and coming back reach reduce.
     */
    private val bluetoothObserver = Observer<BluetoothController.BluetoothStatus> { status ->
        when (status) {
            // Acted on only in the reader states before the card is read, and never during PIN
            // entry.
            BluetoothController.BluetoothStatus.BluetoothDisabled -> perform(TransactionAction.BluetoothDisabledAction)
            // Only BluetoothDisabledState reacts to this: it restarts the payment from loading the
            // configuration.
            BluetoothController.BluetoothStatus.Available -> perform(TransactionAction.ReaderConnectionAvailableAction)
        }
    }

    /**
     * The single entry point for every input, whether it comes from the caller or from the
     * observers above.
     */
    override fun perform(action: TransactionAction) {
        // The new state is computed from the current one by reduce. Each call is logged, including
        // ones that leave the state unchanged.
        mutableState.update { old ->
            reduce(old, action).also { new ->
                Logger2.Transaction.debug("State $old -> $new. Action: $action")
            }
        }
    }

    /**
     * Picks the next state for an action. Actions a state does not expect leave it as it is; a
     * cancel before a reader is reserved ends the payment without one, or is kept for the reader
     * picked next.
     */
    internal fun reduce(state: TransactionState, action: TransactionAction): TransactionState {
        // Reader events skip the per-state table below, so every state, including the loading
        // ones, sends them to reduceReaderEvent. That method ignores them until a reader and a
        // configuration are present.
        if (action is TransactionAction.UpdateReaderStateAction) return reduceReaderEvent(state, action.state)
        // A FailedState with no reader or readerInfo, such as a cancel before reservation, stays
        // failed on CompleteFailedTransactionAction. Only a failure on a reader moves on to
        // CompletingFailedTransactionState, whose entry tells that reader Finished.
        return when (state) {
            is TransactionState.InitialState -> when (action) {
                is TransactionAction.StartAction -> TransactionState.LoadingPaymentInfoState(action.info)
                is TransactionAction.DirectPairAction -> state
                else -> state
            }

            is TransactionState.LoadingPaymentInfoState -> when (action) {
                is TransactionAction.PaymentInfoAction ->
                    TransactionState.LoadingReadersState(
                        state.info.createPaymentConfig(action.config),
                        setOf(),
                        state.directPairUri
                    )
                is TransactionAction.DirectPairAction -> TransactionState.LoadingPaymentInfoState(state.info, action.uri)
                is TransactionAction.CancelAction -> cancelledWithoutReader(state.info)
                else -> state
            }

            // A direct-pair uri arriving while readers are looked for is kept for the reader
            // screens.
            is TransactionState.LoadingReadersState -> when (action) {
                is TransactionAction.AvailableReadersAction -> pickReader(state.info, action.readers, state.excludedReaders, state.directPairUri)
                is TransactionAction.DirectPairAction -> TransactionState.LoadingReadersState(state.info, state.excludedReaders, action.uri)
                is TransactionAction.CancelAction -> cancelledWithoutReader(state.info)
                else -> state
            }

            is TransactionState.NoReaderAvailableState -> when (action) {
                is TransactionAction.AvailableReadersAction -> pickReader(state.info, action.readers, state.excludedReaders, state.directPairUri)
                is TransactionAction.DirectPairAction -> TransactionState.NoReaderAvailableState(state.info, state.excludedReaders, action.uri)
                is TransactionAction.CancelAction -> cancelledWithoutReader(state.info)
                else -> state
            }

            is TransactionState.SelectReaderState -> when (action) {
                is TransactionAction.AvailableReadersAction -> pickReader(state.info, action.readers, state.excludedReaders, null)
                is TransactionAction.CancelAction -> {
                    // Set before picking so that pickReader takes its cancelled branch. The flag
                    // is never cleared, so every later pick in this payment fails too.
                    cancelled = true
                    // Re-runs the pick over the readers already on offer instead of staying on the
                    // choice. With readers A and B online and none excluded, the result is
                    // FailedState on A with CancelledFailure; with no online candidate left, it is
                    // NoReaderAvailableState.
                    pickReader(state.info, state.readers, state.excludedReaders, null)
                }
                is TransactionAction.SelectReaderAction ->
                    state.readers.firstOrNull { it.tag == action.tag }
                        ?.let { reserve(state.info, it, state.excludedReaders) }
                        ?: state
                else -> state
            }

            is TransactionState.BluetoothDisabledState -> when (action) {
                is TransactionAction.ReaderConnectionAvailableAction -> TransactionState.LoadingPaymentInfoState(state.info)
                is TransactionAction.CancelAction -> state.also { cancelled = true }
                else -> state
            }

            is TransactionState.WaitingForGratuityState -> when (action) {
                is TransactionAction.SelectGratuityAction -> selectGratuity(state, action)
                is TransactionAction.CancelGratuityAction ->
                    TransactionState.CancelingGratuityState(state.info, state.readerInfo, state.reader)
                is TransactionAction.CancelAction -> TransactionState.CancelingState(state.info, state.readerInfo, state.reader)
                else -> state
            }

            is TransactionState.WrongGratuityValueState -> when (action) {
                is TransactionAction.SelectGratuityAction -> TransactionState.WaitingForGratuityState(
                    state.info, state.readerInfo, state.mode, 0, false, state.reader, listOf()
                ).let { selectGratuity(it, action) }
                is TransactionAction.CancelGratuityAction ->
                    TransactionState.CancelingGratuityState(state.info, state.readerInfo, state.reader)
                is TransactionAction.CancelAction -> TransactionState.CancelingState(state.info, state.readerInfo, state.reader)
                else -> state
            }

            // A reader without gratuity support goes on without one when the buyer accepts that.
            is TransactionState.GratuityNotSupportedState -> when (action) {
                is TransactionAction.CancelGratuityAction ->
                    TransactionState.CancelingGratuityState(state.info, state.readerInfo, state.reader)
                is TransactionAction.CancelAction -> TransactionState.CancelingState(state.info, state.readerInfo, state.reader)
                else -> state
            }

            is TransactionState.SelectInstallmentState -> when (action) {
                is TransactionAction.SelectInstallmentAction ->
                    TransactionState.SelectingInstallmentState(state.info, state.readerInfo, action.option, state.reader)
                is TransactionAction.CancelAction -> TransactionState.CancelingState(state.info, state.readerInfo, state.reader)
                else -> state
            }

            is TransactionState.PresentCardState -> when (action) {
                is TransactionAction.SelectAccessibilityModeAction ->
                    TransactionState.PreparingAccessibilityConfigurationState(state.info, state.readerInfo, action.mode, state.reader)
                is TransactionAction.CancelAction -> TransactionState.CancelingState(state.info, state.readerInfo, state.reader)
                else -> state
            }

            is TransactionState.AccessibilityConfiguredState -> when (action) {
                is TransactionAction.ConfigureAccessibilityModeAction ->
                    TransactionState.AccessibilityConfigurationState(
                        state.info, state.readerInfo, state.accessibilityMode, action.configuration, state.reader
                    )
                is TransactionAction.CancelAccessibilityConfigurationAction ->
                    TransactionState.CancelAccessibilityModeState(state.info, state.readerInfo, state.reader)
                is TransactionAction.CancelAction -> TransactionState.CancelingState(state.info, state.readerInfo, state.reader)
                else -> state
            }

            is TransactionState.PaymentAppListState -> when (action) {
                is TransactionAction.SelectPaymentsAppAction ->
                    state.apps.getOrNull(action.appIndex)?.let {
                        // The chosen app object is kept, not the index. mutate looks its index up
                        // again in the old state's list before telling the reader.
                        TransactionState.SelectingPaymentAppState(state.info, state.readerInfo, state.cardEntryMode, it, state.reader)
                    } ?: state
                is TransactionAction.CancelAction -> TransactionState.CancelingState(state.info, state.readerInfo, state.reader)
                else -> state
            }

            is TransactionState.RequireSignatureState -> when (action) {
                is TransactionAction.UploadSignatureAction ->
                    TransactionState.UploadingSignatureState(
                        state.info, state.readerInfo, state.cardEntryMode, action.signature, state.reader
                    )
                is TransactionAction.CancelAction -> TransactionState.CancelingState(state.info, state.readerInfo, state.reader)
                else -> state
            }

            is TransactionState.FailedState -> when (action) {
                is TransactionAction.CompleteFailedTransactionAction -> if (state.readerInfo == null || state.reader == null) state
                    else TransactionState.CompletingFailedTransactionState(state.readerInfo, state.info, state.reason, state.reader)
                else -> state
            }

            // Reader states before the card is read can be cancelled; once the card is being
            // authorised, or the payment has ended, cancel is ignored.
            is TransactionState.ReservingReaderState,
            is TransactionState.WaitingReaderConnectedState,
            is TransactionState.WaitingReaderTurnedOnState,
            is TransactionState.WakingUpReaderState,
            is TransactionState.PreparingState,
            is TransactionState.InitializingState,
            is TransactionState.CardPresentedState,
            is TransactionState.PinEntranceState,
            is TransactionState.WrongPinState -> when (action) {
                is TransactionAction.CancelAction -> {
                    // Cancelling a reader state needs the reader info, the reader and the
                    // configuration. If any is missing, the cancel is ignored and the state is
                    // kept.
                    val readerInfo = state.getPaymentInfo()
                    val reader = state.getReader()
                    val info = paymentConfigOf(state)
                    if (readerInfo != null && reader != null && info != null) {
                        // Entering CancelingState makes mutate send Cancelled to the reader; the
                        // payment's end then comes back as a reader event.
                        TransactionState.CancelingState(info, readerInfo, reader)
                    } else state
                }
                is TransactionAction.BluetoothDisabledAction -> {
                    // When Bluetooth goes off, the payment moves to BluetoothDisabledState,
                    // keeping the reader info and configuration. During PIN entry it stays where
                    // it is.
                    val readerInfo = state.getPaymentInfo()
                    val info = paymentConfigOf(state)
                    if (readerInfo != null && info != null && state !is TransactionState.PinEntranceState) {
                        // Once Bluetooth is back, the payment starts again from loading the
                        // configuration. A cancel received meanwhile only sets the flag, so the
                        // reader picked after the restart fails at once.
                        TransactionState.BluetoothDisabledState(readerInfo, info)
                    } else state
                }
                else -> state
            }

            else -> state
        }
    }

    /**
     * Readers already tried and offline readers are left out. One candidate is reserved at once;
     * several go to the reader choice. A direct-pair uri keeps waiting for the paired reader. A
     * payment cancelled before fails on the first candidate, as a payment outside the limits does.
     */
    private fun pickReader(
        info: PaymentConfig,
        readers: List<ReaderSnapshot>,
        excludedReaders: Set<String>,
        directPairUri: String?
    ): TransactionState {
        // Example: A online, B offline, and C online but in excludedReaders leave only A as a
        // candidate, so A is reserved directly.
        val candidates = readers.filter { it.isOnline && it.tag !in excludedReaders }
        return when {
            // The exclusions and direct-pair uri are kept, so a later reader list is filtered the
            // same way.
            candidates.isEmpty() -> TransactionState.NoReaderAvailableState(info, excludedReaders, directPairUri)
            // Checked before the count, so even a single candidate is not reserved. The failure
            // carries that candidate's reader, and CompleteFailedTransactionAction can later tell
            // it Finished.
            cancelled -> TransactionState.FailedState(
                ReaderInfo(candidates[0].tag, candidates[0].info, candidates[0].batteryState), info,
                FailureReason.CancelledFailure(messages), candidates[0].reader
            )
            // Picking from SelectReaderState passes a null uri, so any direct-pair uri is dropped
            // at this point.
            candidates.size == 1 -> reserve(info, candidates[0], excludedReaders)
            else -> TransactionState.SelectReaderState(info, candidates, excludedReaders)
        }
    }

    /**
     * A payment cancelled with no reader reserved fails as cancelled at once, without a reader.
     */
    private fun cancelledWithoutReader(info: PaymentParams): TransactionState =
        TransactionState.FailedState(null, info, FailureReason.CancelledFailure(messages), null).also { cancelled = true }

    /**
     * The amount is checked against the account's limits before the reader is asked for
     * anything: a payment outside them fails on the chosen reader without starting.
     */
    private fun reserve(info: PaymentConfig, snapshot: ReaderSnapshot, excludedReaders: Set<String>): TransactionState {
        // Built from the snapshot before selection, so a failure can still report which reader it
        // was meant for.
        val readerInfo = ReaderInfo(snapshot.tag, snapshot.info, snapshot.batteryState)
        // Only success or failure is used here; nothing from a successful selection is kept.
        // Success leads to ReservingReaderState, whose entry sends TransactionStarted to the
        // reader. A failure reaches the reader only if CompleteFailedTransactionAction follows.
        return when (val selection = currencyConfigSelector.selectConfig(info, info.configuration.configs)) {
            is CurrencyConfigSelector.SelectionResult.Failure ->
                TransactionState.FailedState(readerInfo, info, selection.reason, snapshot.reader)
            is CurrencyConfigSelector.SelectionResult.Success ->
                TransactionState.ReservingReaderState(info, readerInfo, excludedReaders, snapshot.reader)
        }
    }

    /**
     * An entered gratuity the validator rejects keeps the buyer on the gratuity step with the
     * error; an accepted one is sent to the reader on entering SelectingGratuityState.
     */
    private fun selectGratuity(
        state: TransactionState.WaitingForGratuityState,
        action: TransactionAction.SelectGratuityAction
    ): TransactionState =
        when (val result = gratuityValidator.validate(state.info, action.gratuity, state.readerInfo.model)) {
            is GratuityResult.TooLow -> TransactionState.WrongGratuityValueState(
                state.info, state.readerInfo, action.mode,
                AmountError.AmountTooLowError(messages, result.gratuity), state.reader
            )
            is GratuityResult.TooHigh -> TransactionState.WrongGratuityValueState(
                state.info, state.readerInfo, action.mode,
                AmountError.AmountTooHighError(messages, app.cardpayment.ErrorMessages.totalTooHighMessage, result.gratuity),
                state.reader
            )
            else -> TransactionState.SelectingGratuityState(
                state.info, state.readerInfo, action.mode, action.gratuity, action.isFromPreset, state.reader
            )
        }

    /**
     * Follows the reader's own payment steps. Events of another transaction, and events that
     * arrive before a reader is reserved, change nothing.
     */
    private fun reduceReaderEvent(state: TransactionState, event: ReaderStateEvent): TransactionState {
        // These three guards keep events out of states with no reader, no reader info or no
        // configuration, such as the loading and reader-choice states.
        val readerInfo = state.getPaymentInfo() ?: return state
        val reader = state.getReader() ?: return state
        val info = paymentConfigOf(state) ?: return state
        // Ended states ignore every later event, including a disconnect, so a finished payment
        // cannot be turned into a failure.
        if (state is TransactionState.CompletedState ||
            state is TransactionState.FailedState ||
            state is TransactionState.CompletingFailedTransactionState
        ) return state

        // Tested before the transaction id, so a disconnect of the reserved reader fails the
        // payment whatever transaction the event names.
        if (event is ReaderStateEvent.ReaderDisconnectedEvent) {
            // The new FailedState keeps the reader, so the failure can still be completed on it.
            return TransactionState.FailedState(readerInfo, info, FailureReason.ReaderDisconnectedFailure(messages), reader)
        }
        // Every other event must be a payment step naming this transaction's id; anything else
        // leaves the state unchanged.
        if (event !is PaymentStep || event.transaction.id != id) return state
        // Each new state below takes its payment info from the event's transaction, not from the
        // old state.
        val transaction = event.transaction
        // Branches are tried in order and the first type that matches wins. An event that fits
        // more than one type takes the earlier branch.
        return when (event) {
            is GratuityStep.AwaitingGratuity -> TransactionState.WaitingForGratuityState(
                transaction, readerInfo, event.requestType, event.maxPercentage, event.allowCents, reader, listOf()
            )
            is GratuityStep.CancelRequested -> TransactionState.CancelingGratuityState(transaction, readerInfo, reader)
            is PaymentStep.GratuityError.UnsupportedType ->
                TransactionState.GratuityNotSupportedState(transaction, readerInfo, event.requestType, reader)
            is GratuityStep.ErrorMessageShown -> when (state) {
                is TransactionState.WaitingForGratuityState ->
                    TransactionState.WrongGratuityValueState(transaction, readerInfo, state.mode, event.error, reader)
                is TransactionState.SelectingGratuityState ->
                    TransactionState.WrongGratuityValueState(transaction, readerInfo, state.mode, event.error, reader)
                else -> state
            }
            is PaymentStep.PaymentStarted -> TransactionState.PreparingState(transaction, readerInfo, reader)
            is PaymentEventListener -> TransactionState.SelectInstallmentState(transaction, readerInfo, event.options, reader)
            is PaymentStep.PaymentDetails -> TransactionState.AccessibilityConfiguredState(
                transaction, readerInfo, event.mode, event.configs, reader
            )
            is InstallmentOptionsProvider -> TransactionState.PaymentAppListState(
                transaction, readerInfo, entryModeOf(event.stats) ?: EntryMode.Chip, event.apps, reader
            )
            is ReaderSignal -> TransactionState.PresentCardState(transaction, readerInfo, listOf(), reader)
            is PaymentStep.PaymentDeclined -> TransactionState.InitializingState(transaction, readerInfo, reader)
            is PaymentStep.PaymentConfirmable -> TransactionState.WrongPinState(
                transaction, readerInfo, entryModeOf(event.stats) ?: EntryMode.Chip, event.lastAttempt, false, reader
            )
            is PaymentStep.PaymentWithAmount -> TransactionState.PinEntranceState(
                transaction, readerInfo, entryModeOf(event.stats) ?: EntryMode.Chip, false, event.digits, reader
            )
            is TransactionAuthStep -> TransactionState.AuthorizingState(
                transaction, readerInfo, entryModeOf(event.stats) ?: EntryMode.Chip, reader
            )
            // The reader's answer is being checked with the backend, or the backend's answer is
            // being checked on the reader.
            is PaymentStep.PaymentConfigFlagged -> TransactionState.AuthorizingState(
                transaction, readerInfo, entryModeOf(event.stats) ?: EntryMode.Chip, reader
            )
            is SignaturePaymentStep.SignaturePaymentDone -> {
                // Stored so that a later TransactionCompletedState, which carries no payload here,
                // can build CompletedState from it.
                approvedPayload = event.payload
                // Card fields missing from the approval are shown as empty strings, not null.
                TransactionState.RequireSignatureState(
                    transaction, readerInfo, entryModeOf(event.stats) ?: EntryMode.Chip,
                    CardDetails(
                        event.payload.cardHolderName ?: "",
                        event.payload.cardLastDigits ?: "",
                        event.payload.cardType ?: ""
                    ),
                    event.merchantInfo,
                    reader
                )
            }
            is PaymentStep.PaymentConfigRecord -> {
                // This also replaces an approval stored earlier. The last approval seen is the one
                // a later completion uses.
                approvedPayload = event.payload
                // The result payload and the raw approval are both kept on the state.
                TransactionState.ApprovedState(
                    transaction, readerInfo, entryModeOf(event.stats) ?: EntryMode.Chip,
                    event.payload.toResultPayload(), event.payload, reader
                )
            }
            is PaymentStep.PaymentConfigAccepted -> {
                // Stored for the same reason: the completion that follows card removal is built
                // from this payload.
                approvedPayload = event.payload
                // The payment waits here for the card to be taken out before completing.
                TransactionState.RemoveCardState(
                    transaction, readerInfo, entryModeOf(event.stats) ?: EntryMode.Chip, event.payload, reader
                )
            }
            is PaymentStep.TransactionCompletedState -> approvedPayload?.let { payload ->
                TransactionState.CompletedState(
                    transaction, readerInfo, entryModeOf(event.stats) ?: EntryMode.Chip,
                    payload.toResultPayload(), payload, reader
                )
            } ?: state
            is PaymentStep.PaymentBasePayload -> {
                // This event carries its own payload, so it completes even with nothing stored,
                // and it does not change approvedPayload.
                val payload = event.payload
                // Same shape as the completion built from a stored approval, but taken from the
                // event.
                TransactionState.CompletedState(
                    transaction, readerInfo, entryModeOf(event.stats) ?: EntryMode.Chip,
                    payload.toResultPayload(), payload, reader
                )
            }
            is PaymentStep.PaymentConfigLimit ->
                TransactionState.FailedState(readerInfo, transaction, event.reason.toFailureReason(), reader)
            is PaymentStep.PaymentFailure ->
                TransactionState.FailedState(readerInfo, transaction, event.reason.toFailureReason(), reader)
            else -> state
        }
    }

    /**
     * Side effects on entering a state: watching the configuration, the readers and the reserved
     * reader, and the commands each step sends to the reader.
     */
    internal fun mutate(oldState: TransactionState, newState: TransactionState) {
        // The reporter sees every transition, including ones within the same state class that
        // return early below.
        reporter.onTransactionChanged(oldState, newState)

        // Attached only on entering loading from another state. A direct-pair update, which stays
        // in loading, does not attach it twice.
        if (oldState !is TransactionState.LoadingPaymentInfoState && newState is TransactionState.LoadingPaymentInfoState) {
            // Returning from BluetoothDisabledState re-enters loading, so the configuration is
            // observed again then.
            paymentConfigState.observe(paymentConfigObserver)
        }
        // Leaving loading for any state, including a cancel, stops the configuration updates, so
        // later configurations never reach reduce.
        if (oldState is TransactionState.LoadingPaymentInfoState && newState !is TransactionState.LoadingPaymentInfoState) {
            // Removed when loading is left, which keeps one registration per stay in loading.
            paymentConfigState.removeObserver(paymentConfigObserver)
        }

        // The three reader-picking states share one readers registration. A move between them,
        // such as LoadingReadersState to SelectReaderState, neither adds nor removes it.
        val wasPickingReader = isPickingReader(oldState)
        val isPickingReader = isPickingReader(newState)
        // Attached on entering the first picking state.
        if (!wasPickingReader && isPickingReader) readersProvider.state.observe(readersObserver)
        // Removed on leaving all three, whether a reader is reserved or the payment fails or is
        // cancelled.
        if (wasPickingReader && !isPickingReader) readersProvider.state.removeObserver(readersObserver)

        // Reader observers follow the reader object carried by each state, compared by reference.
        val oldReader = oldState.getReader()
        val newReader = newState.getReader()
        // Most steps keep the same reader object, so nothing is re-registered between them.
        if (oldReader !== newReader) {
            // Events of a reader no longer carried are not followed.
            oldReader?.state?.removeObserver(readerObserver)
            // Bluetooth watching is kept when moving into BluetoothDisabledState, which has no
            // reader, because that state waits for ReaderConnectionAvailableAction.
            if (oldReader != null && newState !is TransactionState.BluetoothDisabledState) {
                // In every other case, losing or changing the reader ends the Bluetooth watching
                // for the old one.
                readerConnectionAvailabilityChecker?.state?.removeObserver(bluetoothObserver)
            }
            // For a newly carried reader; paired with the removal at 586.
            newReader?.state?.observe(readerObserver)
            // Bluetooth is watched only while a reader is carried, or while waiting in
            // BluetoothDisabledState.
            if (newReader != null) readerConnectionAvailabilityChecker?.state?.observe(bluetoothObserver)
        }
        // Once Bluetooth is back and loading restarts, the status is no longer needed.
        if (oldState is TransactionState.BluetoothDisabledState && newState !is TransactionState.BluetoothDisabledState) {
            // Covers the way out of BluetoothDisabledState that the reader check above does not
            // catch, since neither state carries a reader.
            readerConnectionAvailabilityChecker?.state?.removeObserver(bluetoothObserver)
        }

        // A move within the same state class sends nothing. For example, a second rejected
        // gratuity from WrongGratuityValueState does not command the reader again.
        if (oldState::class == newState::class) return
        // Each state that asks something of the reader sends its one command on entry. Most carry
        // this transaction's id so the reader can match them.
        when (newState) {
            is TransactionState.ReservingReaderState -> newState.reader.handle(ReaderEvent.TransactionStarted(newState.info))
            is TransactionState.SelectingGratuityState -> sendGratuity(newState)
            is TransactionState.CancelingGratuityState -> newState.reader.handle(
                GratuityManagerCommand.CancelGratuity(id, FailureReason.UserCancelledFailure(messages))
            )
            is TransactionState.SelectingInstallmentState -> newState.reader.handle(
                CardReaderEvent.OptionSelectedEvent(id, newState.option)
            )
            is TransactionState.PreparingAccessibilityConfigurationState -> newState.reader.handle(
                ReaderEvent.TypeSelected(id, newState.accessibilityMode)
            )
            is TransactionState.AccessibilityConfigurationState -> newState.reader.handle(
                ReaderEvent.ConfigSelected(id, newState.accessibilityMode, newState.accessibilityConfiguration)
            )
            is TransactionState.SelectingPaymentAppState -> {
                // The app's index is looked up in the list of the state just left. If the old
                // state is not that list, or the app is missing from it, the index is -1.
                val index = (oldState as? TransactionState.PaymentAppListState)?.apps?.indexOf(newState.app) ?: -1
                // When the index is -1, nothing is sent and the payment stays in
                // SelectingPaymentAppState.
                if (index >= 0) newState.reader.handle(PaymentEvent2.AppPaymentEvent(id, index))
            }
            is TransactionState.UploadingSignatureState -> newState.reader.handle(ReaderEvent.SignatureReceived(id, newState.signature))
            is TransactionState.CancelingState -> newState.reader.handle(ReaderEvent.Cancelled(id))
            is TransactionState.CompletingFailedTransactionState -> newState.reader.handle(ReaderEvent.Finished(id))
            is TransactionState.CompletedState,
            is TransactionState.FailedState -> {
                // Ended payments stop following their reader. For a failure built with a reader at
                // reservation, the observers attached just above at 590 are removed again in the
                // same call.
                newState.getReader()?.state?.removeObserver(readerObserver)
                // Bluetooth status no longer matters once the payment has ended.
                readerConnectionAvailabilityChecker?.state?.removeObserver(bluetoothObserver)
            }
            else -> Unit
        }
    }

    /**
     * Runs again the check that selectGratuity already passed. This time it sends the validator's
     * adjusted value where it gives one.
     */
    private fun sendGratuity(state: TransactionState.SelectingGratuityState) {
        // A result of any other kind sends the gratuity as it was entered.
        val result = gratuityValidator.validate(state.info, state.gratuity, state.readerInfo.model)
        // Valid and Skipped both carry an updated value; every other result falls back to the
        // original.
        val updated = when (result) {
            is GratuityResult.Valid -> result.updated
            is GratuityResult.Skipped -> result.updated
            else -> result.original
        }
        // The reader answers with gratuity steps or an error message. reduceReaderEvent turns an
        // error into WrongGratuityValueState.
        state.reader.handle(GratuityManagerCommand.SetGratuityValue(updated))
    }

    /**
     * These are the states in which the readers list is observed.
     */
    private fun isPickingReader(state: TransactionState) =
        state is TransactionState.LoadingReadersState ||
            state is TransactionState.NoReaderAvailableState ||
            state is TransactionState.SelectReaderState

    /**
     * The loaded payment configuration, for the states past loading that carry one.
     */
    private fun paymentConfigOf(state: TransactionState): PaymentConfig? = when (state) {
        is TransactionState.ReservingReaderState -> state.info
        is TransactionState.WaitingReaderConnectedState -> state.info
        is TransactionState.WaitingReaderTurnedOnState -> state.info
        is TransactionState.WakingUpReaderState -> state.info
        is TransactionState.ReaderUpdatingState -> state.info
        is TransactionState.UpdateFailedState -> state.info
        is TransactionState.ReaderRebootingState -> state.info
        is TransactionState.PreparingState -> state.info
        is TransactionState.WaitingForGratuityState -> state.info
        is TransactionState.SelectingGratuityState -> state.info
        is TransactionState.WrongGratuityValueState -> state.info
        is TransactionState.GratuityNotSupportedState -> state.info
        is TransactionState.CancelingGratuityState -> state.info
        is TransactionState.SelectInstallmentState -> state.info
        is TransactionState.SelectingInstallmentState -> state.info
        is TransactionState.InitializingState -> state.info
        is TransactionState.PresentCardState -> state.info
        is TransactionState.PreparingAccessibilityConfigurationState -> state.info
        is TransactionState.AccessibilityConfiguredState -> state.info
        is TransactionState.AccessibilityConfigurationState -> state.info
        is TransactionState.CancelAccessibilityModeState -> state.info
        is TransactionState.CardPresentedState -> state.info
        is TransactionState.PaymentAppListState -> state.info
        is TransactionState.SelectingPaymentAppState -> state.info
        is TransactionState.PinEntranceState -> state.info
        is TransactionState.WrongPinState -> state.info
        is TransactionState.AuthorizingState -> state.info
        is TransactionState.RequireSignatureState -> state.info
        is TransactionState.UploadingSignatureState -> state.info
        is TransactionState.ApprovedState -> state.info
        is TransactionState.RemoveCardState -> state.info
        is TransactionState.CancelingState -> state.info
        is TransactionState.CompletedState -> state.info
        else -> null
    }

    /**
     * Reads how the card was presented. Callers use Chip whenever this returns null.
     */
    private fun entryModeOf(stats: CardStatus): EntryMode? = when (stats.getCardPresence()) {
        // An inserted card is read by chip.
        CardPresence.CardInserted -> EntryMode.Chip
        // A swiped card is read by magnetic stripe.
        CardPresence.CardSwiped -> EntryMode.Magstripe
        // Any other presence returns null, and callers then use Chip.
        CardPresence.CtlsCardRead -> EntryMode.Contactless
        else -> null
    }

    /**
     * The reader's failure as the payment's failure: the reader's title and text are kept, but a
     * cancel takes the cancelled texts.
     */
    private fun PaymentFailureReason.toFailureReason(): FailureReason = when (this) {
        is PaymentFailureReason.ServerErrorFailure -> FailureReason.ServerErrorFailure(title, description, error, transactionId)
        is PaymentFailureReason.CanceledByBackendError -> FailureReason.TransactionCancelledFailure(title, description, transactionId)
        is PaymentFailureReason.NetworkFailure -> FailureReason.NetworkFailure(title, description)
        is PaymentFailureReason.NoResultFailure -> FailureReason.NoResultFailure(title, description)
        is PaymentFailureReason.EmptyResponseFailure -> FailureReason.EmptyResponseFailure(title, description)
        is PaymentFailureReason.CanceledByUserError -> FailureReason.UserCancelledFailure(messages)
        is PaymentFailureReason.CanceledByReaderError -> FailureReason.ReaderCancelledFailure(messages)
        is PaymentFailureReason.ReaderDisconnectedError -> FailureReason.ReaderDisconnectedFailure(title, description)
        is PaymentFailureReason.InitializationFailedError -> FailureReason.InitializationFailedFailure(title, description)
        is PaymentFailureReason.EmptyContextError -> FailureReason.EmptyContextFailure(title, description)
        is PaymentFailureReason.UnsupportedConversationError -> FailureReason.UnsupportedConversationFailure(title, description)
        is PaymentFailureReason.CantFetchDescriptorsError -> FailureReason.CantFetchDescriptorsFailure(title, description)
        is PaymentFailureReason.NoInitTransactionCommandError -> FailureReason.NoInitTransactionCommandFailure(title, description)
        is PaymentFailureReason.NoCaptureGratuityCommandError -> FailureReason.NoCaptureGratuityCommandFailure(title, description)
        is PaymentFailureReason.NoInitGratuityV3CommandError -> FailureReason.NoInitGratuityV3CommandFailure(title, description)
        is PaymentFailureReason.RequireBankVerificationError -> FailureReason.RequireBankVerificationFailure(title, description)
        is PaymentFailureReason.AuthRequiredError -> FailureReason.NotAuthorizedFailure(title, description)
        is PaymentFailureReason.SignatureTimeoutError,
        is PaymentFailureReason.InstallmentsTimeoutError,
        is PaymentFailureReason.GratuityTimeoutError -> FailureReason.TimedOutFailure(title, description)
        is PaymentFailureReason.SignatureCanceledError,
        is PaymentFailureReason.GratuityCanceledByReaderError -> FailureReason.CancelledFailure(messages)
        is PaymentFailureReason.GratuityFailedError -> FailureReason.GratuityErrorFailure(title, description)
        else -> FailureReason.IllegalArgumentsFailure(title, description)
    }
}
