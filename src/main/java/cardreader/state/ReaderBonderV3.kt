/*
 * Drives the pairing handshake with one card reader as a state machine. It turns client bonding
 * actions and reader events into transitions, and sends the reader the payload that each new step
 * needs. Actions enter through dispatch, reduce picks the next State, and mutate, passed to
 * stateStore as its change callback, runs the entry work of the state just entered and then
 * publishes a coarser BondingState to clients. Key material comes from one KeyStorage status
 * object that several steps read and write in order, so later steps rely on earlier ones having
 * run. Done and Failed return themselves for every later action.
 */
package cardreader.state

import app.logging3.Logger as Logger2
import app.storage.KeyStorage
import cardreader.CardReaderInfo
import cardreader.CommandHandler
import cardreader.ReaderEvent
import cardreader.state.ReaderBonderV3.Action.*
import cardreader.state.ReaderBonderV3.State.*
import cardreader.state.CardReaderState.StateBase as Event
import readers.ClearErrorAction
import readers.DisconnectAction
import readers.ReadersManager
import readers.ReadersManager.ManagerAction.SaveAction
import readers.RetryAction
import readers.pairing.BondingController
import state.observable.MutableState
import state.observable.Observer
import ui.EventsLoop

/**
 * The reader comes from readerFactory only when a start is accepted in Initial; tag names the
 * stored key and travels on into Done and SaveAction.
 */
class ReaderBonderV3(
    private val manager: ReadersManager,
    private val keysStorage: KeyStorage,
    private val eventsLoop: EventsLoop,
    private val tag: String,
    private val readerFactory: () -> CommandHandler,
    initialState: State = Initial
) : BondingController {

    /**
     * Read once at construction; the public key, nonce, session key, counter and shared secret all
     * come from this one object, so every pairing step shares its state.
     */
    private val keys = keysStorage.status
    /**
     * Starts at initialState; each update hands the old and new state to mutate.
     */
    private val stateStore = MutableState.create(initialState, this::mutate)
    /**
     * Starts idle and is rewritten only at the end of mutate, so clients see a state only after
     * its entry payload has been handed to the reader.
     */
    private val publicStateFlow = MutableState.create<BondingController.BondingState>(BondingController.BondingState.IdleState)

    override val state: MutableState<BondingController.BondingState>
        get() = publicStateFlow

    /**
     * Client actions are wrapped and posted to eventsLoop rather than reduced at once; for
     * example, StartAction in Initial later becomes Connecting with a fresh reader.
     */
    override fun dispatch(action: BondingController.BondingAction) {
        postAction(ReaderBonderAction(action))
    }

    /**
     * Each block fires only when the class of the state changes, so a state that returns itself,
     * as Done and Failed do, never repeats its entry work. Blocks run top to bottom, and the
     * reader cleanup runs after all entry blocks.
     */
    private fun mutate(old: State, new: State) {
        // Connecting
        if (old !is Connecting && new is Connecting) {
            // The listener subscribes before RetryAction is sent, so the Unauthorized event that
            // answers it can move the state on to StartingPairing.
            new.reader.state.observe(stateListener, eventsLoop)
            new.reader.handle(RetryAction)
        }

        // StartingPairing
        if (old !is StartingPairing && new is StartingPairing) {
            // Sends our public key; the reader's answer arrives as PairingStarted carrying its own
            // key.
            new.reader.handle(KeyPayload(keys.publicKey))
        }

        // SharingConfirm
        if (old !is SharingConfirm && new is SharingConfirm) {
            // A key that fails verification never leads to a payload; the posted error later
            // reduces to Failed(InvalidPublicKey), which disconnects the reader.
            if (keys.verifyPublicKey(new.key)) {
                new.reader.handle(ConfirmPayload(keys.nonce))
            } else {
                postAction(ReaderError(BondingController.BondingError.InvalidPublicKey))
            }
        }

        // SharingNonce
        if (old !is SharingNonce && new is SharingNonce) {
            // The confirm value from the reader is stored as the session key before anything is
            // sent back, and the payload below reads it from keys again; checkNotNull throws
            // IllegalStateException if it reads back null.
            keys.sessionKey = new.confirm
            new.reader.handle(NoncePayload(checkNotNull(keys.sessionKey)))
        }

        // StartingCodeComparison
        if (old !is StartingCodeComparison && new is StartingCodeComparison) {
            // The reader's nonce must verify against keys before comparison goes on; otherwise
            // Failed(InvalidNonce) follows.
            if (keys.verifyNonce(new.nonce)) {
                new.reader.handle(Disconnected)
            } else {
                postAction(ReaderError(BondingController.BondingError.InvalidNonce))
            }
        }

        // Finalizing
        if (old !is Finalizing && new is Finalizing) {
            // Passes true together with the shared secret computed from keys at this moment.
            new.reader.handle(KeyCheck(true, keys.sharedSecret()))
        }

        // SetEncryption
        if (old !is SetEncryption && new is SetEncryption) {
            // The private key is saved under tag before the cipher is looked up by the same tag; a
            // null cipher leads to Failed(NoEncryption).
            keysStorage.storeKey(tag, keys.privateKey)
            val encryption = keysStorage.getCipher(tag)
            if (encryption != null) {
                new.reader.handle(Encrypted(encryption))
            } else {
                postAction(ReaderError(BondingController.BondingError.NoEncryption))
            }
        }

        // FetchingInfo
        if (old !is FetchingInfo && new is FetchingInfo) {
            // Entered after the reader reports Unknown; the ReaderInfo that follows carries the
            // info that Done needs.
            new.reader.handle(ClearErrorAction)
        }

        // Done
        if (old !is Done && new is Done) {
            // Passes tag, info and reader to the manager; on this path the reader gets no
            // DisconnectAction, only the observer removal below.
            manager.dispatch(SaveAction(new.tag, new.info, new.reader))
        }

        // Leaving a state that holds the reader
        if (old is HasReader && new !is HasReader) {
            // Covers both endings, since neither Done nor Failed is HasReader; once the observer
            // is removed, later reader events are no longer turned into actions.
            old.reader.state.removeObserver(stateListener)
            // Only Failed disconnects; for example, SharingNonce moving to Failed(TransportError)
            // removes the observer and sends DisconnectAction to the old reader.
            if (new is Failed) {
                old.reader.handle(DisconnectAction)
            }
        }

        // Several internal states share one public state; for example, SharingConfirm and
        // SharingNonce both publish ConnectedState.
        publicStateFlow.update {
            new.publicStateOf()
        }
    }

    /**
     * Posting keeps an action raised inside mutate out of the stateStore update that is still
     * running. It is reduced on a later turn of eventsLoop, against whatever state is current by
     * then.
     */
    private fun postAction(action: Action) {
        eventsLoop.post {
            dispatch(action)
        }
    }

    /**
     * Reader events from stateListener call this directly; reduce may throw InvalidTransitionError
     * out of the update.
     */
    fun dispatch(action: Action) {
        stateStore.update { state ->
            val newState = reduce(state, action)
            // States and actions use short toString forms, so this log prints no key or nonce
            // bytes.
            Logger2.readerBonder.d("State: $state -> $newState. Action: $action")
            newState
        }
    }

    /**
     * From Connecting onward, each running state accepts its own success action, StopAction as
     * Failed(Cancelled), ConnectionLost as TransportError and InvalidHardware. StartingPairing
     * through StartingCodeComparison, and SetEncryption, also accept ReaderError. Any other pair
     * throws. Example: ConfirmCode(42) with ConfirmCodeAction gives ConfirmCodeOnReader(42),
     * keeping the same code and reader.
     */
    private fun reduce(state: State, action: Action): State = when(state) {
        is Initial -> when(action) {
            // Initial
            is ReaderBonderAction -> when(action.action) {
                is BondingController.BondingAction.StartAction -> Connecting(readerFactory())
                is BondingController.BondingAction.StopAction -> Failed(BondingController.BondingError.Cancelled)
                else -> throw InvalidTransitionError(state, action)
            }
            else -> throw InvalidTransitionError(state, action)
        }

        is Connecting -> when(action) {
            // Connecting
            is Connected -> StartingPairing(reader = state.reader)
            is ConnectionLost -> Failed(BondingController.BondingError.TransportError)
            is InvalidHardware -> Failed(BondingController.BondingError.InvalidHardware)
            is ReaderBonderAction -> when(action.action) {
                is BondingController.BondingAction.StopAction -> Failed(BondingController.BondingError.Cancelled)
                else -> throw InvalidTransitionError(state, action)
            }
            else -> throw InvalidTransitionError(state, action)
        }

        is StartingPairing -> when(action) {
            // StartingPairing
            is PairingStarted -> SharingConfirm(action.key, reader = state.reader)
            is ReaderError -> Failed(action.error)
            is ConnectionLost -> Failed(BondingController.BondingError.TransportError)
            is InvalidHardware -> Failed(BondingController.BondingError.InvalidHardware)
            is ReaderBonderAction -> when(action.action) {
                is BondingController.BondingAction.StopAction -> Failed(BondingController.BondingError.Cancelled)
                else -> throw InvalidTransitionError(state, action)
            }
            else -> throw InvalidTransitionError(state, action)
        }

        is SharingConfirm -> when(action) {
            // SharingConfirm
            is ConfirmShared -> SharingNonce(action.confirm, reader = state.reader)
            is ReaderError -> Failed(action.error)
            is ConnectionLost -> Failed(BondingController.BondingError.TransportError)
            is InvalidHardware -> Failed(BondingController.BondingError.InvalidHardware)
            is ReaderBonderAction -> when(action.action) {
                is BondingController.BondingAction.StopAction -> Failed(BondingController.BondingError.Cancelled)
                else -> throw InvalidTransitionError(state, action)
            }
            else -> throw InvalidTransitionError(state, action)
        }

        is SharingNonce -> when(action) {
            // SharingNonce
            is NonceShared -> StartingCodeComparison(action.nonce, reader = state.reader)
            is ReaderError -> Failed(action.error)
            is ConnectionLost -> Failed(BondingController.BondingError.TransportError)
            is InvalidHardware -> Failed(BondingController.BondingError.InvalidHardware)
            is ReaderBonderAction -> when(action.action) {
                is BondingController.BondingAction.StopAction -> Failed(BondingController.BondingError.Cancelled)
                else -> throw InvalidTransitionError(state, action)
            }
            else -> throw InvalidTransitionError(state, action)
        }

        is StartingCodeComparison -> when(action) {
            // StartingCodeComparison
            is DisplayingCheckValue -> ConfirmCode(action.code, reader = state.reader)
            is ReaderError -> Failed(action.error)
            is ConnectionLost -> Failed(BondingController.BondingError.TransportError)
            is InvalidHardware -> Failed(BondingController.BondingError.InvalidHardware)
            is ReaderBonderAction -> when(action.action) {
                is BondingController.BondingAction.StopAction -> Failed(BondingController.BondingError.Cancelled)
                else -> throw InvalidTransitionError(state, action)
            }
            else -> throw InvalidTransitionError(state, action)
        }

        is ConfirmCode -> when(action) {
            // ConfirmCode
            is ReaderBonderAction -> when(action.action) {
                is BondingController.BondingAction.ConfirmCodeAction -> ConfirmCodeOnReader(state.code, reader = state.reader)
                is BondingController.BondingAction.StopAction -> Failed(BondingController.BondingError.Cancelled)
                else -> throw InvalidTransitionError(state, action)
            }
            is CheckValueRejected -> Failed(BondingController.BondingError.CodeRejected)
            is CheckValueTimeout -> Failed(BondingController.BondingError.ConfirmCodeTimeout)
            is ConnectionLost -> Failed(BondingController.BondingError.TransportError)
            is InvalidHardware -> Failed(BondingController.BondingError.InvalidHardware)
            else -> throw InvalidTransitionError(state, action)
        }

        is ConfirmCodeOnReader -> when(action) {
            // ConfirmCodeOnReader
            is CheckValueConfirmed -> Finalizing(reader = state.reader)
            is ReaderBonderAction -> when(action.action) {
                is BondingController.BondingAction.StopAction -> Failed(BondingController.BondingError.Cancelled)
                else -> throw InvalidTransitionError(state, action)
            }
            is CheckValueRejected -> Failed(BondingController.BondingError.CodeRejected)
            is CheckValueTimeout -> Failed(BondingController.BondingError.ConfirmCodeTimeout)
            is ConnectionLost -> Failed(BondingController.BondingError.TransportError)
            is InvalidHardware -> Failed(BondingController.BondingError.InvalidHardware)
            else -> throw InvalidTransitionError(state, action)
        }

        is Finalizing -> when(action) {
            // Finalizing
            is PairingFinished -> SetEncryption(reader = state.reader)
            is ReaderBonderAction -> when(action.action) {
                is BondingController.BondingAction.StopAction -> Failed(BondingController.BondingError.Cancelled)
                else -> throw InvalidTransitionError(state, action)
            }
            is ConnectionLost -> Failed(BondingController.BondingError.TransportError)
            is InvalidHardware -> Failed(BondingController.BondingError.InvalidHardware)
            else -> throw InvalidTransitionError(state, action)
        }

        is SetEncryption -> when(action) {
            // SetEncryption
            is ReaderUnknown -> FetchingInfo(reader = state.reader)
            is ReaderError -> Failed(action.error)
            is ReaderBonderAction -> when(action.action) {
                is BondingController.BondingAction.StopAction -> Failed(BondingController.BondingError.Cancelled)
                else -> throw InvalidTransitionError(state, action)
            }
            is ConnectionLost -> Failed(BondingController.BondingError.TransportError)
            is InvalidHardware -> Failed(BondingController.BondingError.InvalidHardware)
            else -> throw InvalidTransitionError(state, action)
        }

        is FetchingInfo -> when(action) {
            // FetchingInfo
            is ReaderInfo -> Done(tag, state.reader, action.info)
            is ConnectionLost -> Failed(BondingController.BondingError.TransportError)
            is InvalidHardware -> Failed(BondingController.BondingError.InvalidHardware)
            is ReaderBonderAction -> when(action.action) {
                is BondingController.BondingAction.StopAction -> Failed(BondingController.BondingError.Cancelled)
                else -> throw InvalidTransitionError(state, action)
            }
            else -> throw InvalidTransitionError(state, action)
        }

        is Done -> state

        is Failed -> state
    }

    // Maps the internal state onto the state exposed to bonding clients
    private fun State.publicStateOf(): BondingController.BondingState = when(this) {
        is Initial -> BondingController.BondingState.IdleState
        is Connecting -> BondingController.BondingState.ConnectedState
        is StartingPairing -> BondingController.BondingState.ConnectedState
        is SharingConfirm -> BondingController.BondingState.ConnectedState
        is SharingNonce -> BondingController.BondingState.ConnectedState
        is StartingCodeComparison -> BondingController.BondingState.ConnectedState
        is ConfirmCode -> BondingController.BondingState.ConfirmCodeState(code)
        is ConfirmCodeOnReader -> BondingController.BondingState.ConfirmCodeOnReaderState(code)
        is Finalizing -> BondingController.BondingState.FinalizingState
        is SetEncryption -> BondingController.BondingState.FinalizingState
        is FetchingInfo -> BondingController.BondingState.FinalizingState
        is Done -> BondingController.BondingState.DoneState(tag, info)
        is Failed -> BondingController.BondingState.FailedState(error)
    }

    /**
     * Extends AssertionError, which is an Error, so handlers that catch only Exception do not stop
     * it; the message names the action class and the state.
     */
    class InvalidTransitionError(state: State, action: Action)
        : AssertionError("Action ${action.javaClass} is not supported in state $state")

    /**
     * Every state from Connecting to FetchingInfo carries the reader through HasReader, and each
     * transition copies it forward unchanged.
     */
    sealed class State {
        object Initial : State() {
            override fun toString() = "Initial"
        }

        class Connecting(override val reader: CommandHandler) : State(), HasReader {
            override fun toString() = "Connecting"
        }

        class StartingPairing(override val reader: CommandHandler) : State(), HasReader {
            override fun toString() = "StartingPairing"
        }

        /**
         * key is the reader's public key from PairingStarted, and it is verified on entry.
         */
        class SharingConfirm(val key: ByteArray, override val reader: CommandHandler) : State(), HasReader {
            override fun toString() = "SharingConfirm"
        }

        /**
         * confirm comes from ConfirmShared and is written to keys as the session key on entry.
         */
        class SharingNonce(val confirm: ByteArray, override val reader: CommandHandler) : State(), HasReader {
            override fun toString() = "SharingNonce"
        }

        /**
         * nonce comes from NonceShared and is verified on entry before the reader is told to go
         * on.
         */
        class StartingCodeComparison(val nonce: ByteArray, override val reader: CommandHandler) : State(), HasReader {
            override fun toString() = "StartingCodeComparison"
        }

        /**
         * code is taken from keys.counter when the reader reports DisplayingCheckValue, not from
         * the event itself.
         */
        class ConfirmCode(val code: Int, override val reader: CommandHandler) : State(), HasReader {
            override fun toString() = "ConfirmCode"
        }

        class ConfirmCodeOnReader(val code: Int, override val reader: CommandHandler) : State(), HasReader {
            override fun toString() = "ConfirmCodeOnReader"
        }

        class Finalizing(override val reader: CommandHandler) : State(), HasReader {
            override fun toString() = "Finalizing"
        }

        class SetEncryption(override val reader: CommandHandler) : State(), HasReader {
            override fun toString() = "SetEncryption"
        }

        class FetchingInfo(override val reader: CommandHandler) : State(), HasReader {
            override fun toString() = "FetchingInfo"
        }

        /**
         * Not HasReader, so entering it removes the listener, while the reader stays referenced
         * for SaveAction.
         */
        class Done(val tag: String, val reader: CommandHandler, val info: CardReaderInfo) : State() {
            override fun toString() = "Done($tag)"
        }

        /**
         * Holds no reader; reached by StopAction or any error, and returned unchanged for any
         * later action.
         */
        class Failed(val error: BondingController.BondingError): State() {
            override fun toString() = "Failed($error)"
        }
    }

    /**
     * Mixes wrapped client actions with actions derived from the reader; stateListener produces
     * most of them, while ReaderError also comes from failed checks in mutate.
     */
    sealed class Action {
        /**
         * reduce handles only StartAction, StopAction and ConfirmCodeAction, each just in some
         * states; any other wrapped action throws.
         */
        class ReaderBonderAction(val action: BondingController.BondingAction) : Action() {
            override fun toString() = "ReaderBonderAction[$action]"
        }

        object Connected : Action() {
            override fun toString() = "Connected"
        }

        object ConnectionLost : Action() {
            override fun toString() = "ConnectionLost"
        }

        object InvalidHardware : Action() {
            override fun toString() = "InvalidHardware"
        }

        class PairingStarted(val key: ByteArray) : Action() {
            override fun toString() = "PairingStarted"
        }

        class ConfirmShared(val confirm: ByteArray) : Action() {
            override fun toString() = "ConfirmShared"
        }

        class NonceShared(val nonce: ByteArray) : Action() {
            override fun toString() = "NonceShared"
        }

        /**
         * code here is keys.counter, read at the time of the event.
         */
        class DisplayingCheckValue(val code: Int) : Action() {
            override fun toString() = "DisplayingCheckValue"
        }

        object CheckValueConfirmed : Action() {
            override fun toString() = "CheckValueConfirmed"
        }

        object CheckValueRejected : Action() {
            override fun toString() = "CheckValueRejected"
        }

        object CheckValueTimeout : Action() {
            override fun toString() = "CheckValueTimeout"
        }

        object PairingFinished : Action() {
            override fun toString() = "PairingFinished"
        }

        object ReaderUnknown : Action() {
            override fun toString() = "ReaderUnknown"
        }

        class ReaderInfo(val info: CardReaderInfo) : Action() {
            override fun toString() = "ReaderInfo[${info.name}]"
        }

        /**
         * Raised by mutate when the key, nonce or cipher step fails, and also reaches reduce with
         * whatever error it carries.
         */
        class ReaderError(val error: BondingController.BondingError) : Action() {
            override fun toString() = "ReaderInfo[$error]"
        }
    }

    /**
     * Marks the states whose exit must detach the listener and, when leading to Failed, disconnect
     * the reader.
     */
    interface HasReader {
        val reader: CommandHandler
    }

    /**
     * Translates reader events into actions and dispatches them synchronously, not through
     * postAction; it is attached only when Connecting is entered.
     */
    private val stateListener = object : Observer<ReaderEvent> {
        override fun onChanged(event: ReaderEvent) {
            // Connected, error, payment-started and disconnected events all count as a lost
            // connection, and IdleEvent counts as invalid hardware. Events are mapped whatever the
            // current state, so an event arriving in a state that does not list its action throws
            // InvalidTransitionError from reduce.
            when(event) {
                is Event.Unauthorized -> dispatch(Connected)

                is Event.PairingStarted -> dispatch(Action.PairingStarted(event.key))

                is Event.ConfirmShared -> dispatch(Action.ConfirmShared(event.confirm))

                is Event.NonceShared -> dispatch(Action.NonceShared(event.nonce))

                is Event.DisplayingCheckValue -> dispatch(Action.DisplayingCheckValue(keys.counter))

                is Event.CheckValueConfirmed -> dispatch(Action.CheckValueConfirmed)

                is Event.CheckValueRejected -> dispatch(Action.CheckValueRejected)

                is Event.CheckValueTimeout -> dispatch(Action.CheckValueTimeout)

                is Event.PairingFinished -> dispatch(Action.PairingFinished)

                is Event.Unknown -> dispatch(Action.ReaderUnknown)

                is Event.NotConfigured -> dispatch(Action.ReaderInfo(event.info))

                is ReaderEvent.ReaderConnectedEvent,
                is ReaderEvent.ReaderErrorEvent,
                is ReaderEvent.PaymentStartedEvent,
                is ReaderEvent.ReaderDisconnectedEvent ->
                    dispatch(Action.ConnectionLost)

                is ReaderEvent.IdleEvent ->
                    dispatch(Action.InvalidHardware)
            }
        }
    }
}
