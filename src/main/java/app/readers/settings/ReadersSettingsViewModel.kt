/*
 * Turns a reader-pairing store into the state that a settings screen shows. The store comes from
 * the factory and does the actual pairing work. UI intents are posted to the events loop and
 * reduced against the current State. Most intents leave the state as it is and only forward a
 * PairingAction to that inner store. Each PairingState the inner store publishes is mapped to a
 * StateAction and reduced through the same path, so screen state changes mostly follow the inner
 * store. The mutate callback subscribes and starts on Initial→Loading, then unsubscribes and stops
 * on entering Invalid, which makes Start-then-Stop the required lifecycle.
 */
package app.readers.settings

import app.logging3.Logger as Logger2
import app.mvi.StateIntentStore
import asn1.CardReaderState
import cardreader.CardReaderInfo
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import readers.pairing.BondingController.BondingError
import readers.pairing.Device
import readers.pairing.DetectedReaders
import readers.pairing.DirectPairData
import readers.pairing.ReaderPairingFactory
import readers.pairing.ReaderPairingStore
import state.observable.MutableState
import state.observable.Observable
import state.observable.Observer
import ui.EventsLoop

/**
 * Both input sources meet in dispatchToStore: posted UI intents and inner-store updates from the
 * listener. Every state change therefore goes through one reduce function and one log line.
 */
class ReadersSettingsViewModel(
    private val pairingManager: ReaderPairingFactory,
    private val eventsLoop: EventsLoop = EventsLoop.getDefault()
) : StateIntentStore<ReadersSettingsViewModel.State, ReadersSettingsViewModel.Intent> {

    /**
     * Screen states. Several carry model and device so the screen can render them without querying
     * the inner store. Overridden toString values keep log lines short and omit list contents.
     */
    sealed class State {
        object Initial : State() {
            override fun toString(): String = "Initial"
        }

        class Loading(val directPair: DirectPairData?) : State() {
            override fun toString(): String = "Loading"
        }

        object BluetoothDisabled : State() {
            override fun toString(): String = "BluetoothDisabled"
        }

        /**
         * directPair defaults to null. Paths that rebuild this state from a ReaderInfo (onReturn,
         * and the reduce fallback for a vanished reader) drop it.
         */
        class Readers(val readers: List<CardReaderState>, val directPair: DirectPairData? = null) : State() {
            override fun toString(): String = "Readers"
        }

        /**
         * Keeps the full readers list next to the selected reader, so Return can restore the
         * Readers state locally without a round trip to the inner store.
         */
        class ReaderInfo(val reader: CardReaderState, val readers: List<CardReaderState>) : State() {
            override fun toString(): String = "ReaderInfo[${reader.tag}]"
        }

        class SelectModel(val availableModels: List<DetectedReaders>) : State() {
            override fun toString(): String = "SelectModel"
        }

        class ShowPowerOnInstructions(val model: ReaderModel) : State() {
            override fun toString(): String = "ShowPowerOnInstructions"
        }

        class ShowPairingModeInstructions(val model: ReaderModel) : State() {
            override fun toString(): String = "ShowPairingModeInstructions"
        }

        class DirectPairScanning(
            val model: ReaderModel,
            val devices: List<Device>,
            val directPair: DirectPairData,
        ) : State() {
            override fun toString(): String = "DirectPairScanning"
        }

        class DirectPairFailed(val directPair: DirectPairData) :
            State() {
            override fun toString(): String = "DirectPairFailed"
        }

        class Scanning(
            val model: ReaderModel,
            val devices: List<Device>,
            val isModelAutoSelected: Boolean,
        ) : State() {
            override fun toString(): String = "Scanning"
        }

        class Bonding(val model: ReaderModel, val device: Device) : State() {
            override fun toString(): String = "Bonding"
        }

        class AdvertisingStopNeeded(val model: ReaderModel, val device: Device) : State() {
            override fun toString(): String = "AdvertisingStopNeeded"
        }

        /**
         * The code here is already formatted text such as "001 234". The matching StateAction
         * carries the raw Int, and reduce converts it.
         */
        class ConfirmCode(val code: String, val model: ReaderModel, val device: Device) : State() {
            override fun toString(): String = "ConfirmCode"
        }

        class ConfirmCodeOnReader(val code: String, val model: ReaderModel, val device: Device) : State() {
            override fun toString(): String = "ConfirmCodeOnReader"
        }

        class FinalizingBonding(val model: ReaderModel, val device: Device) : State() {
            override fun toString(): String = "FinalizingBonding"
        }

        class BondSuccess(val tag: String, val info: CardReaderInfo) : State() {
            override fun toString(): String = "BondSuccess"
        }

        class BondFailed(val error: BondingError, val model: ReaderModel, val device: Device) : State() {
            override fun toString(): String = "BondFailed[$error]"
        }

        class Info(val model: ReaderModel) : State() {
            override fun toString(): String = "Info"
        }

        /**
         * Terminal state. Once it is reached, onStart no longer leaves it, so an instance cannot
         * be restarted after Stop.
         */
        object Invalid : State() {
            override fun toString(): String = "Invalid"
        }
    }

    /**
     * Single input type for reduce. It wraps either a UI intent or a StateAction derived from an
     * inner-store PairingState. StateActions mostly mirror State one-to-one, except that
     * ConfirmCode variants carry an Int code and Loading has no payload.
     */
    sealed class Action {
        class Intent(val intent: ReadersSettingsViewModel.Intent) : Action() {
            override fun toString(): String = "Intent[$intent]"
        }

        sealed class StateAction : Action() {
            object Loading : StateAction() {
                override fun toString(): String = "Loading"
            }

            object BluetoothDisabled : StateAction() {
                override fun toString(): String = "BluetoothDisabled"
            }

            class Readers(val readers: List<CardReaderState>, val directPair: DirectPairData?) : StateAction() {
                override fun toString(): String = "Readers"
            }

            class SelectModel(val availableModels: List<DetectedReaders>) : StateAction() {
                override fun toString(): String = "SelectModel"
            }

            class ShowPowerOnInstructions(val model: ReaderModel) : StateAction() {
                override fun toString(): String = "ShowPowerOnInstructions"
            }

            class ShowPairingModeInstructions(val model: ReaderModel) : StateAction() {
                override fun toString(): String = "ShowPairingModeInstructions"
            }

            class Scanning(
                val model: ReaderModel,
                val devices: List<Device>,
                val isModelAutoSelected: Boolean,
            ) : StateAction() {
                override fun toString(): String = "Scanning"
            }

            class DirectPairScanning(
                val model: ReaderModel,
                val devices: List<Device>,
                val directPair: DirectPairData
            ) : StateAction() {
                override fun toString(): String = "DirectPairScanning"
            }

            class DirectPairFailed(val directPair: DirectPairData) :
                StateAction() {
                override fun toString(): String = "DirectPairFailed"
            }

            class Bonding(val model: ReaderModel, val device: Device) : StateAction() {
                override fun toString(): String = "Bonding"
            }

            class AdvertisingStopNeeded(
                val model: ReaderModel,
                val device: Device
            ) : StateAction() {
                override fun toString(): String = "AdvertisingStopNeeded"
            }

            /**
             * code is the raw numeric pairing code. The reducer pads and splits it for display.
             */
            class ConfirmCode(
                val code: Int,
                val model: ReaderModel,
                val device: Device
            ) : StateAction() {
                override fun toString(): String = "ConfirmCode"
            }

            class ConfirmCodeOnReader(
                val code: Int,
                val model: ReaderModel,
                val device: Device
            ) : StateAction() {
                override fun toString(): String = "ConfirmCodeOnReader"
            }

            class FinalizingBonding(val model: ReaderModel, val device: Device) : StateAction() {
                override fun toString(): String = "FinalizingBonding"
            }

            class BondSuccess(val tag: String, val info: CardReaderInfo) : StateAction() {
                override fun toString(): String = "BondSuccess"
            }

            class BondFailed(val error: BondingError, val model: ReaderModel, val device: Device)
                : StateAction() {
                override fun toString(): String = "BondFailed[$error]"
            }

            class Info(val model: ReaderModel) : StateAction() {
                override fun toString(): String = "Info"
            }

            object Invalid : StateAction() {
                override fun toString(): String = "Invalid"
            }
        }
    }

    /**
     * UI requests. Each handler checks the current State and ignores the intent, or forwards
     * nothing, when the state does not fit.
     */
    sealed class Intent {
        class Start(val directPair: DirectPairData?) : Intent() {
            override fun toString(): String = "Start"
        }
        object Stop : Intent() {
            override fun toString(): String = "Stop"
        }

        class SelectReader(val tag: String) : Intent() {
            override fun toString(): String = "SelectReader[$tag]"
        }
        class ForgetReader(val tag: String) : Intent() {
            override fun toString(): String = "ForgetReader[$tag]"
        }
        /**
         * Unlike its siblings, it does not override toString. In the dispatchToStore log it prints
         * as the default class-name-and-hash form.
         */
        class Refresh : Intent()
        object Return : Intent() {
            override fun toString(): String = "Return"
        }
        object Continue : Intent() {
            override fun toString(): String = "Continue"
        }
        class SelectModel(val model: ReaderModel) : Intent() {
            override fun toString(): String = "SelectModel[$model]"
        }

        class BondDevice(val address: String) : Intent() {
            override fun toString(): String = "BondDevice[$address]"
        }

        object ConfirmCode : Intent() {
            override fun toString(): String = "ConfirmCode"
        }

        object Info : Intent() {
            override fun toString(): String = "Info"
        }

        object DirectPairFailed : Intent() {
            override fun toString(): String = "DirectPairFailed"
        }

        object ResetDirectPair : Intent() {
            override fun toString(): String = "ResetDirectPair"
        }

        class SwitchToDirectPair(val directPair: DirectPairData) : Intent() {
            override fun toString(): String = "SwitchToDirectPair[$directPair]"
        }
    }

    /**
     * Inner pairing store that does the real work. This class only sends it PairingActions and
     * listens to its state. Observation is attached and removed in mutate.
     */
    private val viewModel = pairingManager.createReadersManager()

    /**
     * Maps every inner PairingState to a StateAction. Initial, Loading and LoadingModels all
     * become Loading, and reduce ignores Loading, so the screen keeps whatever it showed.
     * CheckingBondStatus and Bonding both become Bonding. BondingStateCommon becomes
     * AdvertisingStopNeeded. In Scanning, only powered-on devices reach the screen, while
     * DirectPairScanning passes every device through.
     */
    private val viewModelStateListener = Observer { state: ReaderPairingStore.PairingState ->
        val action = when (state) {
            is ReaderPairingStore.PairingState.Initial -> Action.StateAction.Loading
            is ReaderPairingStore.PairingState.BluetoothDisabled -> Action.StateAction.BluetoothDisabled
            is ReaderPairingStore.PairingState.Loading -> Action.StateAction.Loading
            is ReaderPairingStore.PairingState.Readers -> Action.StateAction.Readers(state.readers, state.directPair)
            is ReaderPairingStore.PairingState.LoadingModels -> Action.StateAction.Loading
            is ReaderPairingStore.PairingState.SelectModel -> Action.StateAction.SelectModel(state.availableModels)
            is ReaderPairingStore.PairingState.ShowPowerOnInstructions -> Action.StateAction.ShowPowerOnInstructions(state.model)
            is ReaderPairingStore.PairingState.StartPairingMode -> Action.StateAction.ShowPairingModeInstructions(state.model)
            is ReaderPairingStore.PairingState.Scanning -> Action.StateAction.Scanning(
                state.model,
                state.devices.filter { it.isPowerOn },
                state.isModelAutoSelected
            )
            is ReaderPairingStore.PairingState.DirectPairScanning -> Action.StateAction.DirectPairScanning(
                state.model,
                state.devices,
                state.directPair
            )
            is ReaderPairingStore.PairingState.DirectPairFailed -> Action.StateAction.DirectPairFailed(state.directPair)
            is ReaderPairingStore.PairingState.CheckingBondStatus -> Action.StateAction.Bonding(state.model, state.device)
            is ReaderPairingStore.PairingState.Bonding -> Action.StateAction.Bonding(state.model, state.device)
            is ReaderPairingStore.PairingState.BondingStateCommon -> Action.StateAction.AdvertisingStopNeeded(
                state.model,
                state.device
            )
            is ReaderPairingStore.PairingState.ConfirmCode -> Action.StateAction.ConfirmCode(
                state.code,
                state.model,
                state.device
            )
            is ReaderPairingStore.PairingState.ConfirmCodeOnReader -> Action.StateAction.ConfirmCodeOnReader(
                state.code,
                state.model,
                state.device
            )
            is ReaderPairingStore.PairingState.FinalizingBonding -> Action.StateAction.FinalizingBonding(
                state.model,
                state.device
            )
            is ReaderPairingStore.PairingState.BondSuccess -> Action.StateAction.BondSuccess(state.tag, state.info)
            is ReaderPairingStore.PairingState.BondFailed -> Action.StateAction.BondFailed(
                state.error,
                state.model,
                state.device
            )
            is ReaderPairingStore.PairingState.Invalid -> Action.StateAction.Invalid
            is ReaderPairingStore.PairingState.Info -> Action.StateAction.Info(state.model)
        }

        // Not posted like dispatch(). The listener is registered with eventsLoop in mutate, so
        // these updates are expected to arrive on that loop already.
        dispatchToStore(action)
    }

    /**
     * Starts in Initial. The mutate hook receives old and new states so that side effects stay out
     * of the reducers.
     */
    private val store = MutableState.create<State>(State.Initial, ::mutate)

    override val state: Observable<State> = store

    /**
     * Computes the next state inside store.update from the state the store currently holds, not a
     * captured copy. It logs old state, new state and the triggering action together.
     */
    private fun dispatchToStore(action: Action) {
        store.update {
            val state = reduce(it, action)
            Logger2.readersSettingsViewModel.d("State: $it -> $state Action: $action")
            state
        }
    }

    /**
     * Posting to eventsLoop means intent reduction runs on that loop rather than on the caller's
     * thread. It also means reduction happens after dispatch returns.
     */
    override fun dispatch(intent: Intent) {
        eventsLoop.post {
            dispatchToStore(Action.Intent(intent))
        }
    }

    /**
     * Lifecycle side effects keyed on transitions, not on states, so repeating a state does not
     * repeat the effect.
     */
    internal fun mutate(old: State, state: State) {
        // The listener is attached before Start is sent, so the inner store's first published
        // state after starting is not missed. Only Initial→Loading matches, and onStart produces
        // that only once.
        if (old is State.Initial && state is State.Loading) {
            viewModel.state.observe(viewModelStateListener, eventsLoop)
            viewModel.dispatch(ReaderPairingStore.PairingAction.Start(state.directPair))
        }
        // The Invalid entry can come from Intent.Stop or from the inner store's own Invalid state.
        // Either way the listener is removed and Stop is sent once. A second Stop while already
        // Invalid does nothing here.
        if (old !is State.Invalid && state is State.Invalid) {
            viewModel.state.removeObserver(viewModelStateListener)
            viewModel.dispatch(ReaderPairingStore.PairingAction.Stop)
        }
    }

    /**
     * Splits by source. Inner-store updates may replace the state outright, while intents mostly
     * forward commands and keep the state.
     */
    fun reduce(state: State, action: Action): State =
        when (action) {
            is Action.StateAction -> state.reduce(action)
            is Action.Intent -> state.reduce(action.intent)
        }

    /**
     * Reducer for inner-store updates. Apart from Loading and the ReaderInfo case, each maps
     * directly to the matching State and discards the current one.
     */
    private fun State.reduce(action: Action.StateAction): State =
        when (action) {
            is Action.StateAction.Loading -> this
            is Action.StateAction.BluetoothDisabled -> State.BluetoothDisabled
            is Action.StateAction.Readers ->
                if (this is State.ReaderInfo) {
                    // Matches by tag. If the reader was forgotten or is no longer listed, find
                    // returns null and the screen falls back to the plain list.
                    val reader = action.readers.find { it.tag == this.reader.tag }
                    if (reader != null) {
                        State.ReaderInfo(reader, action.readers)
                    } else {
                        State.Readers(action.readers)
                    }
                } else {
                    // Outside ReaderInfo, directPair from the inner store is kept so the list
                    // screen can offer direct pairing.
                    State.Readers(action.readers, action.directPair)
                }

            is Action.StateAction.SelectModel -> State.SelectModel(action.availableModels)
            is Action.StateAction.ShowPowerOnInstructions -> State.ShowPowerOnInstructions(action.model)
            is Action.StateAction.ShowPairingModeInstructions -> State.ShowPairingModeInstructions(action.model)
            is Action.StateAction.Scanning -> State.Scanning(action.model, action.devices, action.isModelAutoSelected)
            is Action.StateAction.DirectPairScanning -> State.DirectPairScanning(
                action.model,
                action.devices,
                action.directPair
            )
            is Action.StateAction.DirectPairFailed -> State.DirectPairFailed(action.directPair)
            is Action.StateAction.Bonding -> State.Bonding(action.model, action.device)
            is Action.StateAction.AdvertisingStopNeeded -> State.AdvertisingStopNeeded(
                action.model,
                action.device
            )
            is Action.StateAction.ConfirmCode -> State.ConfirmCode(
                action.code.format(),
                action.model,
                action.device
            )
            is Action.StateAction.ConfirmCodeOnReader -> State.ConfirmCodeOnReader(
                action.code.format(),
                action.model,
                action.device
            )
            is Action.StateAction.FinalizingBonding -> State.FinalizingBonding(action.model, action.device)
            is Action.StateAction.BondSuccess -> State.BondSuccess(action.tag, action.info)
            is Action.StateAction.BondFailed -> State.BondFailed(action.error, action.model, action.device)
            is Action.StateAction.Invalid -> State.Invalid
            is Action.StateAction.Info -> State.Info(action.model)
        }

    /**
     * Every intent handler is an extension on the current State. Each returns the next state,
     * usually the same instance after forwarding a command.
     */
    private fun State.reduce(intent: Intent): State =
        when (intent) {
            is Intent.Start -> onStart(intent)
            is Intent.Stop -> onStop(intent)
            is Intent.SelectReader -> onSelectReader(intent)
            is Intent.ForgetReader -> onForgetReader(intent)
            is Intent.Refresh -> onRefresh(intent)
            is Intent.Return -> onReturn(intent)
            is Intent.Continue -> onContinue(intent)
            is Intent.SelectModel -> onSelectModel(intent)
            is Intent.BondDevice -> onBondDevice(intent)
            is Intent.ConfirmCode -> onConfirmCode(intent)
            is Intent.Info -> onInfo(intent)
            is Intent.DirectPairFailed -> onDirectPairFailed(intent)
            is Intent.ResetDirectPair -> onResetDirectPair(intent)
            is Intent.SwitchToDirectPair -> onSwitchToDirectPair(intent)
        }

    /**
     * Bonding is only requested while a device list is on screen. The resulting Bonding state
     * arrives later through the listener, not from this return value.
     */
    private fun State.onBondDevice(intent: Intent.BondDevice): State {
        if (this is State.Scanning || this is State.DirectPairScanning) {
            viewModel.dispatch(ReaderPairingStore.PairingAction.BondDevice(intent.address))
        }
        return this
    }

    /**
     * Confirmation is forwarded only when the user is on ConfirmCode. A stale tap on
     * ConfirmCodeOnReader, for example, is dropped.
     */
    private fun State.onConfirmCode(intent: Intent.ConfirmCode): State {
        if (this is State.ConfirmCode) {
            viewModel.dispatch(ReaderPairingStore.PairingAction.ConfirmCode)
        }
        return this
    }

    /**
     * Refresh is translated to ConnectReader and only from the list screen. Intents in other
     * states are ignored.
     */
    private fun State.onRefresh(intent: Intent.Refresh): State {
        if (this is State.Readers) {
            viewModel.dispatch(ReaderPairingStore.PairingAction.ConnectReader)
        }
        return this
    }

    /**
     * Forwarded unconditionally in any state, including Initial or Invalid. The inner store
     * decides whether Continue applies.
     */
    private fun State.onContinue(intent: Intent.Continue): State {
        viewModel.dispatch(ReaderPairingStore.PairingAction.Continue)
        return this
    }

    /**
     * Only valid during direct-pair scanning. The inner store should then publish DirectPairFailed
     * back through the listener.
     */
    private fun State.onDirectPairFailed(intent: Intent.DirectPairFailed): State {
        if (this is State.DirectPairScanning) {
            viewModel.dispatch(ReaderPairingStore.PairingAction.DirectPairFailed)
        }
        return this
    }

    /**
     * Allowed from both the list and the details screen. The details screen closes once the
     * refreshed list no longer contains the tag, via the Readers reducer.
     */
    private fun State.onForgetReader(intent: Intent.ForgetReader): State {
        if (this is State.ReaderInfo || this is State.Readers) {
            viewModel.dispatch(ReaderPairingStore.PairingAction.Forget(intent.tag))
        }
        return this
    }

    /**
     * Info is only requested while scanning. The Info state comes back from the inner store.
     */
    private fun State.onInfo(intent: Intent.Info): State {
        if (this is State.Scanning) {
            viewModel.dispatch(ReaderPairingStore.PairingAction.Info)
        }
        return this
    }

    /**
     * Clears direct pairing only from the list screen, where directPair is displayed.
     */
    private fun State.onResetDirectPair(intent: Intent.ResetDirectPair): State {
        if (this is State.Readers) {
            viewModel.dispatch(ReaderPairingStore.PairingAction.ResetDirectPair)
        }
        return this
    }

    /**
     * Back from details is handled locally with the saved list, and directPair is dropped. Every
     * other state delegates Return to the inner store.
     */
    private fun State.onReturn(intent: Intent.Return): State {
        if (this is State.ReaderInfo) {
            return State.Readers(readers)
        }
        viewModel.dispatch(ReaderPairingStore.PairingAction.Return)
        return this
    }

    private fun State.onSelectModel(intent: Intent.SelectModel): State {
        if (this is State.SelectModel) {
            viewModel.dispatch(ReaderPairingStore.PairingAction.SelectModel(intent.model))
        }
        return this
    }

    /**
     * Opening details is purely local and needs no inner-store action. An unknown tag leaves the
     * list unchanged.
     */
    private fun State.onSelectReader(intent: Intent.SelectReader): State {
        if (this is State.Readers) {
            val reader = readers.find { it.tag == intent.tag }
            if (reader != null) {
                return State.ReaderInfo(reader, readers)
            }
        }
        return this
    }

    /**
     * Only the first Start has an effect. The new Loading state triggers subscription and
     * PairingAction.Start in mutate, with directPair passed through.
     */
    private fun State.onStart(intent: Intent.Start) =
        if (this is State.Initial) {
            State.Loading(intent.directPair)
        } else {
            this
        }


    /**
     * Any state, even Initial, becomes Invalid. mutate performs the teardown unless the state was
     * already Invalid.
     */
    private fun State.onStop(intent: Intent.Stop): State = State.Invalid

    /**
     * Unguarded: switching to direct pairing is forwarded from any state.
     */
    private fun State.onSwitchToDirectPair(intent: Intent.SwitchToDirectPair): State {
        viewModel.dispatch(ReaderPairingStore.PairingAction.SwitchToDirectPair(intent.directPair))
        return this
    }

    // Pads the code to six digits and splits it into two halves separated by a space
    private fun Int.format(): String {
        val str = toString().padStart(6, '0')
        // For a six-digit string mid is 3, so 1234 becomes "001234" and then "001 234". A
        // seven-digit value such as 1234567 is not padded and splits as "123 4567".
        val mid = str.length / 2
        val first = str.substring(0, mid)
        val second = str.substring(mid, str.length)
        return "$first $second"
    }
}
