/*
 * Drives the pairing of a card reader as a state machine. Public BondingActions and reader events
 * are both turned into BonderActions, and a per-state reducer maps each one to a new BonderState.
 * Entering a state runs its side effect in applyTransition, usually one command to the reader
 * built from the shared storedKeys channel, and then republishes a coarser BondingState through
 * state. Reader events reach the machine through stateObserver, which is attached on entering
 * ConnectingState and detached once the state no longer holds the reader. Failed checks inside
 * side effects are posted back as ErrorReceived, and DoneState hands the bonded reader to the
 * ReadersManager.
 */
package cardreader.state

import app.logging3.Logger as Logger2
import app.storage.KeyStorage
import cardreader.CardReaderInfo
import cardreader.CommandHandler
import cardreader.ReaderEvent
import readers.ClearErrorAction
import readers.DisconnectAction
import readers.ReadersManager
import readers.ReadersManager.ManagerAction
import readers.RetryAction
import readers.pairing.BondingController
import readers.pairing.BondingController.BondingAction
import readers.pairing.BondingController.BondingError
import readers.pairing.BondingController.BondingState
import state.observable.MutableState
import state.observable.Observer
import ui.EventsLoop

/**
 * Callers send BondingActions through dispatch and watch state. The constructor's initialState
 * seeds the internal store, while the public state always starts at IdleState. No reducer returns
 * InitialState, so readerFactory is called at most once per bonder: when StartAction arrives in
 * InitialState.
 */
class ReaderBonder2(
    private val manager: ReadersManager,
    private val keysStorage: KeyStorage,
    private val eventsLoop: EventsLoop,
    private val tag: String,
    private val readerFactory: () -> CommandHandler,
    initialState: BonderState = BonderState.InitialState
) : BondingController {
    /**
     * A single CryptoChannel read from the key storage when the bonder is built and shared by
     * every step. Its public key, nonce, counter, session key, shared secret and private key are
     * all read or set on this same object by applyTransition and the observer.
     */
    private val storedKeys: CryptoChannel = keysStorage.status

    /**
     * The internal pairing states. The success path is Initial, Connecting, StartingPairing,
     * SharingConfirm, SharingNonce, StartingCodeComparison, ConfirmCode, ConfirmCodeOnReader,
     * Finalizing, SetEncryption, FetchingInfo, Done. Every state from Connecting to FetchingInfo
     * implements ReaderHolder; DoneState carries a reader but does not.
     */
    sealed class BonderState {
        /**
         * The starting point. Only StartAction or StopAction are accepted here, and no reducer
         * ever returns to this state.
         */
        object InitialState : BonderState() {
            override fun toString() = "Initial"
        }

        /**
         * Entered with a freshly built reader. It waits for the reader to report Unauthorized,
         * which the observer turns into Connected.
         */
        class ConnectingState(override val reader: CommandHandler) : BonderState(),
            ReaderHolder {
            override fun toString() = "Connecting"
        }

        /**
         * Entry sends our public key. It waits for PairingStarted carrying the reader's key.
         */
        class StartingPairingState(override val reader: CommandHandler) : BonderState(),
            ReaderHolder {
            override fun toString() = "StartingPairing"
        }

        /**
         * key is the reader's public key from PairingStarted, and entry verifies it before
         * replying.
         */
        class SharingConfirmState(val key: ByteArray, override val reader: CommandHandler) :
            BonderState(), ReaderHolder {
            override fun toString() = "SharingConfirm"
        }

        /**
         * confirm comes from the reader's ConfirmShared and is written into storedKeys.sessionKey
         * on entry.
         */
        class SharingNonceState(val confirm: ByteArray, override val reader: CommandHandler) :
            BonderState(), ReaderHolder {
            override fun toString() = "SharingNonce"
        }

        /**
         * nonce comes from the reader's NonceShared and is checked with verifyNonce on entry.
         */
        class StartingCodeComparisonState(val nonce: ByteArray, override val reader: CommandHandler) :
            BonderState(), ReaderHolder {
            override fun toString() = "StartingCodeComparison"
        }

        /**
         * code is read from storedKeys.counter when the reader displays its check value. This
         * state waits for the user's ConfirmCodeAction.
         */
        class ConfirmCodeState(val code: Int, override val reader: CommandHandler) :
            BonderState(), ReaderHolder {
            override fun toString() = "ConfirmCode"
        }

        /**
         * The user has accepted the code. This state now waits for the reader's own confirmation,
         * rejection or timeout.
         */
        class ConfirmCodeOnReaderState(val code: Int, override val reader: CommandHandler) :
            BonderState(), ReaderHolder {
            override fun toString() = "ConfirmCodeOnReader"
        }

        /**
         * Entry sends the key check value, then waits for PairingFinished.
         */
        class FinalizingState(override val reader: CommandHandler) : BonderState(),
            ReaderHolder {
            override fun toString() = "Finalizing"
        }

        /**
         * Entry stores the private key under tag and sends the cipher to the reader. It then waits
         * for ReaderUnknown.
         */
        class SetEncryptionState(override val reader: CommandHandler) : BonderState(),
            ReaderHolder {
            override fun toString() = "SetEncryption"
        }

        /**
         * Entry sends ClearErrorAction. It then waits for the reader's NotConfigured event, which
         * carries its info.
         */
        class FetchingInfoState(override val reader: CommandHandler) : BonderState(),
            ReaderHolder {
            override fun toString() = "FetchingInfo"
        }

        /**
         * Terminal success state. It is not a ReaderHolder, so entering it detaches the observer
         * but sends no DisconnectAction.
         */
        class DoneState(
            val tag: String,
            val reader: CommandHandler,
            val info: CardReaderInfo
        ) : BonderState() {
            /**
             * Includes the tag, so the transition log shows which bond completed.
             */
            override fun toString() = "Done($tag)"
        }

        /**
         * Terminal failure state. reduceFailed keeps it unchanged, so the first error recorded is
         * the one published.
         */
        class FailedState(val error: BondingError) : BonderState() {
            override fun toString() = "Failed($error)"
        }
    }

    /**
     * Inputs to the state machine. ForwardedAction wraps caller requests; the others come from
     * reader events via stateObserver or from failed checks posted by applyTransition.
     */
    sealed class BonderAction {
        /**
         * Wraps a public BondingAction. Inside it, reducers act only on StartAction, StopAction
         * and ConfirmCodeAction; every non-terminal reducer throws for any other wrapped action.
         */
        class ForwardedAction(val action: BondingAction) : BonderAction() {
            override fun toString(): String = "ReaderBonderAction[$action]"
        }

        /**
         * Produced from the reader's Unauthorized event. Only ConnectingState accepts it, moving
         * to StartingPairingState.
         */
        object Connected : BonderAction() {
            override fun toString(): String = "Connected"
        }

        /**
         * Produced from the reader error, payment started, connected and disconnected events.
         * Every reader-holding state fails with TransportError on it, while InitialState throws.
         */
        object ConnectionLost : BonderAction() {
            override fun toString(): String = "ConnectionLost"
        }

        /**
         * Produced from the reader's IdleEvent. Every reader-holding state fails with
         * InvalidHardware on it, while InitialState throws.
         */
        object InvalidHardware : BonderAction() {
            override fun toString(): String = "InvalidHardware"
        }

        /**
         * toString leaves out key, so the log line in dispatch never prints these bytes.
         */
        class PairingStarted(val key: ByteArray) : BonderAction() {
            override fun toString() = "PairingStarted"
        }

        /**
         * toString leaves out confirm, so the received bytes are not logged.
         */
        class ConfirmShared(val confirm: ByteArray) : BonderAction() {
            override fun toString() = "ConfirmShared"
        }

        /**
         * toString leaves out nonce, so the received bytes are not logged.
         */
        class NonceShared(val nonce: ByteArray) : BonderAction() {
            override fun toString() = "NonceShared"
        }

        /**
         * code is storedKeys.counter at the moment the reader displayed its check value; it is not
         * a value carried by the event.
         */
        class CheckValueDisplayed(val code: Int) : BonderAction() {
            override fun toString() = "DisplayingCheckValue"
        }

        /**
         * Accepted only in ConfirmCodeOnReaderState. Arriving in ConfirmCodeState, before the user
         * has confirmed, it throws InvalidTransitionError.
         */
        object CheckValueConfirmed : BonderAction() {
            override fun toString() = "CheckValueConfirmed"
        }

        /**
         * Fails both code states with CodeRejected and throws in every other non-terminal state.
         */
        object CheckValueRejected : BonderAction() {
            override fun toString() = "CheckValueRejected"
        }

        /**
         * Fails both code states with ConfirmCodeTimeout and throws in every other non-terminal
         * state.
         */
        object CheckValueTimeout : BonderAction() {
            override fun toString() = "CheckValueTimeout"
        }

        /**
         * Moves FinalizingState to SetEncryptionState and throws in every other non-terminal
         * state.
         */
        object PairingFinished : BonderAction() {
            override fun toString() = "PairingFinished"
        }

        /**
         * Produced from the reader's Unknown event. Only SetEncryptionState accepts it, moving to
         * FetchingInfoState.
         */
        object ReaderUnknown : BonderAction() {
            override fun toString() = "ReaderUnknown"
        }

        /**
         * Carries the info from the reader's NotConfigured event. Only FetchingInfoState accepts
         * it, producing DoneState.
         */
        class ReaderInfoReceived(val info: CardReaderInfo) : BonderAction() {
            override fun toString() = "ReaderInfo[${info.name}]"
        }

        /**
         * Posted when the public key, nonce or cipher check fails. StartingPairing,
         * SharingConfirm, SharingNonce, StartingCodeComparison and SetEncryption turn it into
         * FailedState with the carried error; the other non-terminal states throw.
         */
        class ErrorReceived(val error: BondingError) : BonderAction() {
            override fun toString() = "ReaderInfo[${error}]"
        }
    }

    /**
     * Marks states that own the reader's event stream. applyTransition uses it to know when to
     * detach stateObserver and, when failing, to send DisconnectAction.
     */
    interface ReaderHolder {
        val reader: CommandHandler
    }

    /**
     * Holds the internal state. applyTransition is registered here as the callback that receives
     * the old and new state for each update.
     */
    private val stateStore = MutableState.create(initialState, ::applyTransition)
    /**
     * Backing store for the public state. It starts at IdleState whatever initialState is, and is
     * rewritten only at the end of applyTransition.
     */
    private val stateFlow = MutableState.create<BondingState>(BondingState.IdleState)

    // Translates the reader's state changes into bonder actions
    private val stateObserver: Observer<ReaderEvent> = object : Observer<ReaderEvent> {
        // Registered with eventsLoop when ConnectingState is entered. It calls dispatch directly
        // rather than postAction.
        override fun onChanged(event: ReaderEvent) {
            // Events with no mapping fall to else and are dropped. The error, payment started,
            // connected and disconnected events all become ConnectionLost, and IdleEvent becomes
            // InvalidHardware.
            when (event) {
                is CardReaderState.StateBase.Unauthorized -> dispatch(
                    BonderAction.Connected
                )

                is CardReaderState.StateBase.PairingStarted -> dispatch(
                    BonderAction.PairingStarted(
                        event.key
                    )
                )

                is CardReaderState.StateBase.ConfirmShared -> dispatch(
                    BonderAction.ConfirmShared(
                        event.confirm
                    )
                )

                is CardReaderState.StateBase.NonceShared -> dispatch(
                    BonderAction.NonceShared(
                        event.nonce
                    )
                )

                is CardReaderState.StateBase.DisplayingCheckValue -> dispatch(
                    BonderAction.CheckValueDisplayed(
                        storedKeys.counter
                    )
                )

                is CardReaderState.StateBase.CheckValueConfirmed -> dispatch(BonderAction.CheckValueConfirmed)
                is CardReaderState.StateBase.CheckValueRejected -> dispatch(BonderAction.CheckValueRejected)
                is CardReaderState.StateBase.CheckValueTimeout -> dispatch(BonderAction.CheckValueTimeout)
                is CardReaderState.StateBase.PairingFinished -> dispatch(BonderAction.PairingFinished)
                is CardReaderState.StateBase.Unknown -> dispatch(BonderAction.ReaderUnknown)
                is CardReaderState.StateBase.NotConfigured -> dispatch(
                    BonderAction.ReaderInfoReceived(
                        event.info
                    )
                )

                is ReaderEvent.ReaderErrorEvent,
                is ReaderEvent.PaymentStartedEvent,
                is ReaderEvent.ReaderConnectedEvent,
                is ReaderEvent.ReaderDisconnectedEvent -> dispatch(BonderAction.ConnectionLost)

                is ReaderEvent.IdleEvent -> dispatch(BonderAction.InvalidHardware)
                else -> Unit
            }
        }
    }

    /**
     * Internal states collapse when published. For example, the five states from Connecting
     * through StartingCodeComparison all appear as ConnectedState, and Finalizing, SetEncryption
     * and FetchingInfo all appear as FinalizingState.
     */
    override val state = stateFlow

    /**
     * Does not change state itself. It wraps the action and posts it to eventsLoop, so the
     * reduction and any InvalidTransitionError happen in that posted call, not in the caller's.
     */
    override fun dispatch(action: BondingAction) = postAction(BonderAction.ForwardedAction(action))

    /**
     * Side effects run only when a state is entered, checked as old !is X && new is X, so a
     * transition that keeps the same state type repeats none of them. The Done and Failed reducers
     * return the same instance, which triggers only the public state update. The blocks are
     * independent and run in order, followed by the public state update.
     */
    private fun applyTransition(old: BonderState, new: BonderState) {

        when {
            old !is BonderState.ConnectingState && new is BonderState.ConnectingState -> {
                // The observer is attached before RetryAction is handled, so any event the reader
                // raises in response is already observed.
                new.reader.state.observe(stateObserver, eventsLoop)
                new.reader.handle(RetryAction)
            }
        }
        when {
            old !is BonderState.StartingPairingState && new is BonderState.StartingPairingState -> {
                // The reader answers with PairingStarted carrying its own key, which is checked in
                // the next state.
                new.reader.handle(KeyPayload(key = storedKeys.publicKey))
            }
        }
        when {
            old !is BonderState.SharingConfirmState && new is BonderState.SharingConfirmState -> {
                // If the check fails, no command is sent. The queued ErrorReceived later moves
                // SharingConfirmState to FailedState(InvalidPublicKey), which detaches the
                // observer and disconnects the reader.
                if (storedKeys.verifyPublicKey(new.key)) {
                    // Replies with storedKeys.nonce as the confirm payload. The reader answers
                    // with ConfirmShared.
                    new.reader.handle(ConfirmPayload(confirm = storedKeys.nonce))
                } else {
                    postAction(BonderAction.ErrorReceived(BondingError.InvalidPublicKey))
                }
            }
        }
        when {
            old !is BonderState.SharingNonceState && new is BonderState.SharingNonceState -> {
                // The confirm from the reader is saved as the session key before the nonce payload
                // is built from it.
                storedKeys.sessionKey = new.confirm
                // checkNotNull throws IllegalStateException if sessionKey reads back as null right
                // after being set.
                new.reader.handle(NoncePayload(nonce = checkNotNull(storedKeys.sessionKey)))
            }
        }
        when {
            old !is BonderState.StartingCodeComparisonState && new is BonderState.StartingCodeComparisonState -> {
                // After Disconnected is handed to the reader, the bonder waits for
                // DisplayingCheckValue to enter ConfirmCodeState.
                if (storedKeys.verifyNonce(new.nonce)) {
                    new.reader.handle(Disconnected)
                } else {
                    // StartingCodeComparisonState turns this into FailedState(InvalidNonce).
                    postAction(BonderAction.ErrorReceived(BondingError.InvalidNonce))
                }
            }
        }
        when {
            old !is BonderState.FinalizingState && new is BonderState.FinalizingState -> {
                // Always reports confirmed = true. This state is reached only after both the user
                // (ConfirmCodeAction) and the reader (CheckValueConfirmed) have accepted the code.
                new.reader.handle(
                    KeyCheck(
                        confirmed = true,
                        kcv = storedKeys.sharedSecret()
                    )
                )
            }
        }
        when {
            old !is BonderState.SetEncryptionState && new is BonderState.SetEncryptionState -> {
                // Stored before getCipher is asked for a cipher under the same tag.
                keysStorage.storeKey(tag, storedKeys.privateKey)
                val cipher = keysStorage.getCipher(tag)
                // A null cipher sends nothing and posts NoEncryption, which SetEncryptionState
                // turns into FailedState.
                if (cipher != null) {
                    new.reader.handle(Encrypted(encryption = cipher))
                } else {
                    postAction(BonderAction.ErrorReceived(BondingError.NoEncryption))
                }
            }
        }
        when {
            old !is BonderState.FetchingInfoState && new is BonderState.FetchingInfoState -> {
                // The reader's NotConfigured event that follows supplies the info that completes
                // the bond.
                new.reader.handle(ClearErrorAction)
            }
        }
        when {
            old !is BonderState.DoneState && new is BonderState.DoneState -> {
                // Hands tag, info and reader to the ReadersManager. Done is not a ReaderHolder, so
                // the next block also detaches the observer on this same transition.
                manager.dispatch(
                    ManagerAction.SaveAction(
                        tag = new.tag,
                        info = new.info,
                        reader = new.reader
                    )
                )
            }
        }
        // Stop observing the reader once the bonder no longer holds it
        when {
            // Matches only transitions from a holder into DoneState or FailedState, since every
            // other state a holder's reducer returns is itself a holder.
            old is ReaderHolder && new !is ReaderHolder -> {
                old.reader.state.removeObserver(stateObserver)
                when {
                    // Only failure sends DisconnectAction. On the way to DoneState, the reader
                    // gets no further command from the bonder.
                    new is BonderState.FailedState -> {
                        old.reader.handle(DisconnectAction)
                    }
                }
            }
        }
        // Runs after the entry side effects, so observers of state see the new public state only
        // after the entry command has been handed to the reader.
        stateFlow.update { new.toPublicState() }
    }

    /**
     * applyTransition uses this for errors found during a transition, so they are reduced in a
     * later update rather than inside the one still running.
     */
    private fun postAction(action: BonderAction) = eventsLoop.post { dispatch(action) }

    /**
     * Waiting for the user. ConfirmCodeAction moves on with the same code and reader, while the
     * reader's CheckValueConfirmed throws here until the user has confirmed.
     */
    private fun reduceConfirmCode(current: BonderState.ConfirmCodeState, action: BonderAction) =
        when (action) {
            is BonderAction.ForwardedAction -> when (action.action) {
                is BondingAction.ConfirmCodeAction -> BonderState.ConfirmCodeOnReaderState(
                    code = current.code,
                    reader = current.reader
                )

                is BondingAction.StopAction -> BonderState.FailedState(BondingError.Cancelled)

                else -> throw InvalidTransitionError(current, action)
            }

            BonderAction.CheckValueConfirmed -> throw InvalidTransitionError(current, action)
            // A rejection from the reader fails the bond even before the user answers.
            BonderAction.CheckValueRejected -> BonderState.FailedState(BondingError.CodeRejected)
            BonderAction.CheckValueTimeout -> BonderState.FailedState(BondingError.ConfirmCodeTimeout)
            BonderAction.ConnectionLost -> BonderState.FailedState(BondingError.TransportError)
            BonderAction.InvalidHardware -> BonderState.FailedState(BondingError.InvalidHardware)
            BonderAction.PairingFinished -> throw InvalidTransitionError(current, action)
            BonderAction.ReaderUnknown -> throw InvalidTransitionError(current, action)
            is BonderAction.CheckValueDisplayed -> throw InvalidTransitionError(
                current,
                action
            )

            is BonderAction.Connected -> throw InvalidTransitionError(
                current,
                action
            )

            is BonderAction.ConfirmShared -> throw InvalidTransitionError(current, action)
            is BonderAction.NonceShared -> throw InvalidTransitionError(current, action)
            is BonderAction.PairingStarted -> throw InvalidTransitionError(
                current,
                action
            )

            is BonderAction.ReaderInfoReceived -> throw InvalidTransitionError(current, action)
            is BonderAction.ErrorReceived -> throw InvalidTransitionError(current, action)
        }

    /**
     * Waiting for the reader after the user confirmed. Its CheckValueConfirmed moves to
     * FinalizingState, and a second ConfirmCodeAction from the caller throws.
     */
    private fun reduceConfirmCodeOnReader(
        current: BonderState.ConfirmCodeOnReaderState,
        action: BonderAction
    ) =
        when (action) {
            is BonderAction.ForwardedAction -> when (action.action) {
                is BondingAction.StopAction -> BonderState.FailedState(BondingError.Cancelled)
                else -> throw InvalidTransitionError(
                    current,
                    action
                )
            }

            // The reader goes on in the same state so the key check is sent with it.
            BonderAction.CheckValueConfirmed -> BonderState.FinalizingState(reader = current.reader)
            BonderAction.CheckValueRejected -> BonderState.FailedState(BondingError.CodeRejected)
            BonderAction.CheckValueTimeout -> BonderState.FailedState(BondingError.ConfirmCodeTimeout)
            BonderAction.ConnectionLost -> BonderState.FailedState(BondingError.TransportError)
            BonderAction.InvalidHardware -> BonderState.FailedState(BondingError.InvalidHardware)
            BonderAction.PairingFinished -> throw InvalidTransitionError(current, action)
            BonderAction.ReaderUnknown -> throw InvalidTransitionError(current, action)
            is BonderAction.CheckValueDisplayed -> throw InvalidTransitionError(
                current,
                action
            )

            is BonderAction.Connected -> throw InvalidTransitionError(
                current,
                action
            )

            is BonderAction.ConfirmShared -> throw InvalidTransitionError(current, action)
            is BonderAction.NonceShared -> throw InvalidTransitionError(current, action)
            is BonderAction.PairingStarted -> throw InvalidTransitionError(
                current,
                action
            )

            is BonderAction.ReaderInfoReceived -> throw InvalidTransitionError(current, action)
            is BonderAction.ErrorReceived -> throw InvalidTransitionError(current, action)
        }

    /**
     * Waiting for the connection. The reader's Unauthorized event, seen as Connected, starts
     * pairing; StopAction cancels.
     */
    private fun reduceConnecting(current: BonderState.ConnectingState, action: BonderAction) =
        when (action) {
            is BonderAction.ForwardedAction -> when (action.action) {
                is BondingAction.StopAction -> BonderState.FailedState(BondingError.Cancelled)
                else -> throw InvalidTransitionError(
                    current,
                    action
                )
            }

            BonderAction.CheckValueConfirmed -> throw InvalidTransitionError(current, action)
            BonderAction.CheckValueRejected -> throw InvalidTransitionError(current, action)
            BonderAction.CheckValueTimeout -> throw InvalidTransitionError(current, action)
            // Connected is accepted only here; for example, Unauthorized arriving in any later
            // state throws.
            BonderAction.Connected -> BonderState.StartingPairingState(reader = current.reader)
            BonderAction.ConnectionLost -> BonderState.FailedState(BondingError.TransportError)
            BonderAction.InvalidHardware -> BonderState.FailedState(BondingError.InvalidHardware)
            BonderAction.PairingFinished -> throw InvalidTransitionError(current, action)
            BonderAction.ReaderUnknown -> throw InvalidTransitionError(current, action)
            is BonderAction.CheckValueDisplayed -> throw InvalidTransitionError(
                current,
                action
            )

            is BonderAction.ConfirmShared -> throw InvalidTransitionError(current, action)
            is BonderAction.NonceShared -> throw InvalidTransitionError(current, action)
            is BonderAction.PairingStarted -> throw InvalidTransitionError(
                current,
                action
            )

            is BonderAction.ReaderInfoReceived -> throw InvalidTransitionError(current, action)
            is BonderAction.ErrorReceived -> throw InvalidTransitionError(current, action)
        }

    /**
     * Terminal state. Every action, including StopAction, leaves DoneState unchanged and throws
     * nothing.
     */
    private fun reduceDone(current: BonderState.DoneState, action: BonderAction) = current

    /**
     * Terminal state. Later errors, stops or reader events leave the recorded error unchanged.
     */
    private fun reduceFailed(current: BonderState.FailedState, action: BonderAction) = current

    /**
     * Waiting for reader info. ReaderInfoReceived completes the bond with this bonder's tag, the
     * same reader and the received info.
     */
    private fun reduceFetchingInfo(current: BonderState.FetchingInfoState, action: BonderAction) =
        when (action) {
            is BonderAction.ForwardedAction -> when (action.action) {
                is BondingAction.StopAction -> BonderState.FailedState(BondingError.Cancelled)
                else -> throw InvalidTransitionError(
                    current,
                    action
                )
            }

            BonderAction.CheckValueConfirmed -> throw InvalidTransitionError(current, action)
            BonderAction.CheckValueRejected -> throw InvalidTransitionError(current, action)
            BonderAction.CheckValueTimeout -> throw InvalidTransitionError(current, action)
            BonderAction.Connected -> throw InvalidTransitionError(current, action)
            BonderAction.ConnectionLost -> BonderState.FailedState(BondingError.TransportError)
            BonderAction.InvalidHardware -> BonderState.FailedState(BondingError.InvalidHardware)
            BonderAction.PairingFinished -> throw InvalidTransitionError(current, action)
            BonderAction.ReaderUnknown -> throw InvalidTransitionError(current, action)
            is BonderAction.CheckValueDisplayed -> throw InvalidTransitionError(
                current,
                action
            )

            is BonderAction.ConfirmShared -> throw InvalidTransitionError(current, action)
            is BonderAction.NonceShared -> throw InvalidTransitionError(current, action)
            is BonderAction.PairingStarted -> throw InvalidTransitionError(
                current,
                action
            )

            is BonderAction.ReaderInfoReceived -> BonderState.DoneState(tag, current.reader, action.info)
            is BonderAction.ErrorReceived -> throw InvalidTransitionError(current, action)
        }

    /**
     * Waiting for the reader to finish pairing after the key check. PairingFinished moves to
     * SetEncryptionState.
     */
    private fun reduceFinalizing(current: BonderState.FinalizingState, action: BonderAction) =
        when (action) {
            is BonderAction.ForwardedAction -> when (action.action) {
                is BondingAction.StopAction -> BonderState.FailedState(BondingError.Cancelled)
                else -> throw InvalidTransitionError(
                    current,
                    action
                )
            }

            BonderAction.CheckValueConfirmed -> throw InvalidTransitionError(current, action)
            BonderAction.CheckValueRejected -> throw InvalidTransitionError(current, action)
            BonderAction.CheckValueTimeout -> throw InvalidTransitionError(current, action)
            BonderAction.Connected -> throw InvalidTransitionError(current, action)
            BonderAction.ConnectionLost -> BonderState.FailedState(BondingError.TransportError)
            BonderAction.InvalidHardware -> BonderState.FailedState(BondingError.InvalidHardware)
            BonderAction.PairingFinished -> BonderState.SetEncryptionState(reader = current.reader)
            BonderAction.ReaderUnknown -> throw InvalidTransitionError(current, action)
            is BonderAction.CheckValueDisplayed -> throw InvalidTransitionError(
                current,
                action
            )

            is BonderAction.ConfirmShared -> throw InvalidTransitionError(current, action)
            is BonderAction.NonceShared -> throw InvalidTransitionError(current, action)
            is BonderAction.PairingStarted -> throw InvalidTransitionError(
                current,
                action
            )

            is BonderAction.ReaderInfoReceived -> throw InvalidTransitionError(current, action)
            is BonderAction.ErrorReceived -> throw InvalidTransitionError(current, action)
        }

    /**
     * StartAction builds the reader with readerFactory. StopAction fails with Cancelled before any
     * reader exists, so no DisconnectAction is sent.
     */
    private fun reduceInitial(current: BonderState.InitialState, action: BonderAction) =
        when (action) {
            is BonderAction.ForwardedAction -> when (action.action) {
                is BondingAction.StartAction -> BonderState.ConnectingState(reader = readerFactory())
                is BondingAction.StopAction -> BonderState.FailedState(BondingError.Cancelled)
                else -> throw InvalidTransitionError(
                    current,
                    action
                )
            }

            BonderAction.CheckValueConfirmed -> throw InvalidTransitionError(current, action)
            BonderAction.CheckValueRejected -> throw InvalidTransitionError(current, action)
            BonderAction.CheckValueTimeout -> throw InvalidTransitionError(current, action)
            BonderAction.Connected -> throw InvalidTransitionError(current, action)
            BonderAction.ConnectionLost -> throw InvalidTransitionError(current, action)
            BonderAction.InvalidHardware -> throw InvalidTransitionError(current, action)
            BonderAction.PairingFinished -> throw InvalidTransitionError(current, action)
            BonderAction.ReaderUnknown -> throw InvalidTransitionError(current, action)
            is BonderAction.CheckValueDisplayed -> throw InvalidTransitionError(
                current,
                action
            )

            is BonderAction.ConfirmShared -> throw InvalidTransitionError(current, action)
            is BonderAction.NonceShared -> throw InvalidTransitionError(current, action)
            is BonderAction.PairingStarted -> throw InvalidTransitionError(
                current,
                action
            )

            is BonderAction.ReaderInfoReceived -> throw InvalidTransitionError(current, action)
            is BonderAction.ErrorReceived -> throw InvalidTransitionError(current, action)
        }

    /**
     * Waiting after the cipher was sent. The reader's Unknown event moves to FetchingInfoState,
     * and ErrorReceived, such as NoEncryption posted on entry, fails with its error.
     */
    private fun reduceSetEncryption(current: BonderState.SetEncryptionState, action: BonderAction) =
        when (action) {
            is BonderAction.ForwardedAction -> when (action.action) {
                is BondingAction.StopAction -> BonderState.FailedState(BondingError.Cancelled)
                else -> throw InvalidTransitionError(
                    current,
                    action
                )
            }

            BonderAction.CheckValueConfirmed -> throw InvalidTransitionError(current, action)
            BonderAction.CheckValueRejected -> throw InvalidTransitionError(current, action)
            BonderAction.CheckValueTimeout -> throw InvalidTransitionError(current, action)
            BonderAction.Connected -> throw InvalidTransitionError(current, action)
            BonderAction.ConnectionLost -> BonderState.FailedState(BondingError.TransportError)
            BonderAction.InvalidHardware -> BonderState.FailedState(BondingError.InvalidHardware)
            BonderAction.PairingFinished -> throw InvalidTransitionError(current, action)
            BonderAction.ReaderUnknown -> BonderState.FetchingInfoState(reader = current.reader)
            is BonderAction.CheckValueDisplayed -> throw InvalidTransitionError(
                current,
                action
            )

            is BonderAction.ConfirmShared -> throw InvalidTransitionError(current, action)
            is BonderAction.NonceShared -> throw InvalidTransitionError(current, action)
            is BonderAction.PairingStarted -> throw InvalidTransitionError(
                current,
                action
            )

            is BonderAction.ReaderInfoReceived -> throw InvalidTransitionError(current, action)
            is BonderAction.ErrorReceived -> BonderState.FailedState(action.error)
        }

    /**
     * Waiting for ConfirmShared, whose bytes become SharingNonceState.confirm. ErrorReceived here
     * is how an InvalidPublicKey found on entry ends the bond.
     */
    private fun reduceSharingConfirm(current: BonderState.SharingConfirmState, action: BonderAction) =
        when (action) {
            is BonderAction.ForwardedAction -> when (action.action) {
                is BondingAction.StopAction -> BonderState.FailedState(BondingError.Cancelled)
                else -> throw InvalidTransitionError(
                    current,
                    action
                )
            }

            BonderAction.CheckValueConfirmed -> throw InvalidTransitionError(current, action)
            BonderAction.CheckValueRejected -> throw InvalidTransitionError(current, action)
            BonderAction.CheckValueTimeout -> throw InvalidTransitionError(current, action)
            BonderAction.Connected -> throw InvalidTransitionError(current, action)
            BonderAction.ConnectionLost -> BonderState.FailedState(BondingError.TransportError)
            BonderAction.InvalidHardware -> BonderState.FailedState(BondingError.InvalidHardware)
            BonderAction.PairingFinished -> throw InvalidTransitionError(current, action)
            BonderAction.ReaderUnknown -> throw InvalidTransitionError(current, action)
            is BonderAction.CheckValueDisplayed -> throw InvalidTransitionError(
                current,
                action
            )

            is BonderAction.ConfirmShared -> BonderState.SharingNonceState(
                action.confirm,
                reader = current.reader
            )

            is BonderAction.NonceShared -> throw InvalidTransitionError(current, action)
            is BonderAction.PairingStarted -> throw InvalidTransitionError(
                current,
                action
            )

            is BonderAction.ReaderInfoReceived -> throw InvalidTransitionError(current, action)
            is BonderAction.ErrorReceived -> BonderState.FailedState(action.error)
        }

    /**
     * Waiting for NonceShared, whose nonce is verified when StartingCodeComparisonState is
     * entered.
     */
    private fun reduceSharingNonce(current: BonderState.SharingNonceState, action: BonderAction) =
        when (action) {
            is BonderAction.ForwardedAction -> when (action.action) {
                is BondingAction.StopAction -> BonderState.FailedState(BondingError.Cancelled)
                else -> throw InvalidTransitionError(
                    current,
                    action
                )
            }

            BonderAction.CheckValueConfirmed -> throw InvalidTransitionError(current, action)
            BonderAction.CheckValueRejected -> throw InvalidTransitionError(current, action)
            BonderAction.CheckValueTimeout -> throw InvalidTransitionError(current, action)
            BonderAction.Connected -> throw InvalidTransitionError(current, action)
            BonderAction.ConnectionLost -> BonderState.FailedState(BondingError.TransportError)
            BonderAction.InvalidHardware -> BonderState.FailedState(BondingError.InvalidHardware)
            BonderAction.PairingFinished -> throw InvalidTransitionError(current, action)
            BonderAction.ReaderUnknown -> throw InvalidTransitionError(current, action)
            is BonderAction.CheckValueDisplayed -> throw InvalidTransitionError(
                current,
                action
            )

            is BonderAction.ConfirmShared -> throw InvalidTransitionError(current, action)
            is BonderAction.NonceShared -> BonderState.StartingCodeComparisonState(
                nonce = action.nonce,
                reader = current.reader
            )

            is BonderAction.PairingStarted -> throw InvalidTransitionError(
                current,
                action
            )

            is BonderAction.ReaderInfoReceived -> throw InvalidTransitionError(current, action)
            is BonderAction.ErrorReceived -> BonderState.FailedState(action.error)
        }

    /**
     * Waiting for the check value. CheckValueDisplayed carries the counter-derived code into
     * ConfirmCodeState, and ErrorReceived ends an InvalidNonce found on entry.
     */
    private fun reduceStartingCodeComparison(
        current: BonderState.StartingCodeComparisonState,
        action: BonderAction
    ) =
        when (action) {
            is BonderAction.ForwardedAction -> when (action.action) {
                is BondingAction.StopAction -> BonderState.FailedState(BondingError.Cancelled)
                else -> throw InvalidTransitionError(
                    current,
                    action
                )
            }

            BonderAction.CheckValueConfirmed -> throw InvalidTransitionError(current, action)
            BonderAction.CheckValueRejected -> throw InvalidTransitionError(current, action)
            BonderAction.CheckValueTimeout -> throw InvalidTransitionError(current, action)
            BonderAction.Connected -> throw InvalidTransitionError(current, action)
            BonderAction.ConnectionLost -> BonderState.FailedState(BondingError.TransportError)
            BonderAction.InvalidHardware -> BonderState.FailedState(BondingError.InvalidHardware)
            BonderAction.PairingFinished -> throw InvalidTransitionError(current, action)
            BonderAction.ReaderUnknown -> throw InvalidTransitionError(current, action)
            is BonderAction.CheckValueDisplayed -> BonderState.ConfirmCodeState(
                code = action.code,
                reader = current.reader
            )

            is BonderAction.ConfirmShared -> throw InvalidTransitionError(current, action)
            is BonderAction.NonceShared -> throw InvalidTransitionError(current, action)
            is BonderAction.PairingStarted -> throw InvalidTransitionError(
                current,
                action
            )

            is BonderAction.ReaderInfoReceived -> throw InvalidTransitionError(current, action)
            is BonderAction.ErrorReceived -> BonderState.FailedState(action.error)
        }

    /**
     * Waiting for PairingStarted after our public key was sent. Its key is verified when
     * SharingConfirmState is entered.
     */
    private fun reduceStartingPairing(current: BonderState.StartingPairingState, action: BonderAction) =
        when (action) {
            is BonderAction.ForwardedAction -> when (action.action) {
                is BondingAction.StopAction -> BonderState.FailedState(BondingError.Cancelled)
                else -> throw InvalidTransitionError(
                    current,
                    action
                )
            }

            BonderAction.CheckValueConfirmed -> throw InvalidTransitionError(current, action)
            BonderAction.CheckValueRejected -> throw InvalidTransitionError(current, action)
            BonderAction.CheckValueTimeout -> throw InvalidTransitionError(current, action)
            BonderAction.Connected -> throw InvalidTransitionError(current, action)
            BonderAction.ConnectionLost -> BonderState.FailedState(BondingError.TransportError)
            BonderAction.InvalidHardware -> BonderState.FailedState(BondingError.InvalidHardware)
            BonderAction.PairingFinished -> throw InvalidTransitionError(current, action)
            BonderAction.ReaderUnknown -> throw InvalidTransitionError(current, action)
            is BonderAction.CheckValueDisplayed -> throw InvalidTransitionError(
                current,
                action
            )

            is BonderAction.ConfirmShared -> throw InvalidTransitionError(current, action)
            is BonderAction.NonceShared -> throw InvalidTransitionError(current, action)
            is BonderAction.PairingStarted -> BonderState.SharingConfirmState(
                action.key,
                reader = current.reader
            )

            is BonderAction.ReaderInfoReceived -> throw InvalidTransitionError(current, action)
            is BonderAction.ErrorReceived -> BonderState.FailedState(action.error)
        }

    /**
     * Picks the reducer for the current state. Each reducer lists every BonderAction without an
     * else branch, so adding an action makes the compiler demand a decision in each one. For
     * example, in ConnectingState a reader Unauthorized event becomes Connected, and
     * reduceConnecting returns StartingPairingState with the same reader, whose entry sends
     * KeyPayload.
     */
    private fun reduce(current: BonderState, action: BonderAction) = when (current) {
        is BonderState.InitialState -> reduceInitial(current, action)
        is BonderState.ConnectingState -> reduceConnecting(current, action)
        is BonderState.StartingPairingState -> reduceStartingPairing(current, action)
        is BonderState.SharingConfirmState -> reduceSharingConfirm(current, action)
        is BonderState.SharingNonceState -> reduceSharingNonce(current, action)
        is BonderState.StartingCodeComparisonState -> reduceStartingCodeComparison(current, action)
        is BonderState.ConfirmCodeState -> reduceConfirmCode(current, action)
        is BonderState.ConfirmCodeOnReaderState -> reduceConfirmCodeOnReader(current, action)
        is BonderState.FinalizingState -> reduceFinalizing(current, action)
        is BonderState.SetEncryptionState -> reduceSetEncryption(current, action)
        is BonderState.FetchingInfoState -> reduceFetchingInfo(current, action)
        is BonderState.DoneState -> reduceDone(current, action)
        is BonderState.FailedState -> reduceFailed(current, action)
    }

    /**
     * Only the two code states carry the code, Done carries tag and info, and Failed carries the
     * error; every other state maps to a fixed public state.
     */
    private fun BonderState.toPublicState() = when (this) {
        is BonderState.InitialState -> BondingState.IdleState
        is BonderState.ConnectingState -> BondingState.ConnectedState
        is BonderState.ConfirmCodeOnReaderState -> BondingState.ConfirmCodeOnReaderState(code = code)
        is BonderState.ConfirmCodeState -> BondingState.ConfirmCodeState(code = code)
        is BonderState.DoneState -> BondingState.DoneState(tag, info)
        is BonderState.FailedState -> BondingState.FailedState(error)
        is BonderState.FetchingInfoState,
        is BonderState.SetEncryptionState,
        is BonderState.FinalizingState -> BondingState.FinalizingState
        is BonderState.SharingConfirmState,
        is BonderState.SharingNonceState,
        is BonderState.StartingCodeComparisonState,
        is BonderState.StartingPairingState -> BondingState.ConnectedState
    }

    /**
     * Extends AssertionError, so it is an Error and is not caught by handlers for Exception. The
     * message names the action's class and the state's toString.
     */
    class InvalidTransitionError(current: BonderState, action: BonderAction) :
        AssertionError("Action ${action.javaClass} is not supported in state $current")

    /**
     * stateStore.update passes the current state to the lambda, and the lambda's result is
     * returned to the store. An InvalidTransitionError from reduce leaves the lambda before the
     * log line and before any state is returned.
     */
    fun dispatch(action: BonderAction) {
        stateStore.update {
            val new = reduce(it, action)
            val old = it
            // Logs every reduction, including no-op ones in Done and Failed. States and actions
            // print through their toString overrides, so no key, nonce or confirm bytes are
            // written.
            Logger2.readerBonder.info("State: $old -> $new. Action: $action")
            new
        }
    }
}
