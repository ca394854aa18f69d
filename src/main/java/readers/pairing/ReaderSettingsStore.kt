/*
 * Runs the card-reader pairing flow as a state machine. Callers send a PairingAction through
 * dispatch, which runs the one-argument mutate on the events loop. That mutate passes the current
 * State and the action to reduce, which calls the reducer for that state type and gets the next
 * State. The two-argument mutate compares the helpers held by the old and new states, meaning the
 * info loader, model selector, scanner, bonder and readers manager, and starts, stops or observes
 * them. The observer fields turn each helper's state changes back into actions for the same
 * reducer, so a helper keeps running only while the states keep holding it. Every state reducer
 * maps Stop to Invalid, which ignores all later actions.
 */
package readers.pairing

import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import readers.pairing.ReaderPairingStore.PairingAction
import readers.pairing.ReaderPairingStore.PairingState as State
import ui.EventsLoop
import java.util.UUID
import app.logging3.Logger
import readers.ReadersManager
import state.observable.MutableState
import state.observable.Observer

/**
 * The factory lambdas build a new helper each time a reducer enters a state that needs one. The
 * helper is not started there. It is started by the update step of the two-argument mutate, once
 * the new state holds it. The id is used only to pick the logger.
 */
internal class ReaderSettingsStore(
    id: UUID,
    private val readersManager: ReadersManager,
    private val reporter: PairingTracker,
    private val readersInfoLoaderFactory: () -> ReadersInfoLoader,
    private val readerModelPickerFactory: () -> ReaderModelSelector,
    private val readerScannerFactory: (ReaderModel) -> ScanController,
    private val readerBonderFactory: (ReaderModel, Device) -> BondingController,
    private val eventsLoop: EventsLoop
) : ReaderPairingStore {

    /**
     * The logger is keyed by the id string, so the transition logs of each store instance can be
     * told apart.
     */
    private val logger = Logger.readerSettings[id.toString()]
    /**
     * The store starts in Initial and stays there until a Start, Stop or Return action arrives.
     * The function reference passed to create is one of the two mutate overloads, chosen by the
     * parameter type that create expects.
     */
    override val state: MutableState<State> = MutableState.create<State>(State.Initial, ::mutate)

    /**
     * Each observer below wraps a helper's state in the matching PairingAction and calls mutate
     * directly, without going through dispatch. The observers are attached with eventsLoop in the
     * update methods, and only while some state holds their helper.
     */
    private val readersInfoListener: Observer<ReadersInfoLoader.ReadersInfoLoaderState> =
        object : Observer<ReadersInfoLoader.ReadersInfoLoaderState> {
            // Loader states such as Empty, Readers, Failed or BluetoothDisabled are handled only
            // by the Loading and Readers reducers. Every other state returns itself unchanged for
            // this action.
            override fun onChanged(state: ReadersInfoLoader.ReadersInfoLoaderState) {
                mutate(PairingAction.ReadersInfoLoaderStateChanged(state))
            }
        }

    private val readerModelPickerListener: Observer<ReaderModelSelector.SelectionState> =
        object : Observer<ReaderModelSelector.SelectionState> {
            // Selector states are acted on only in LoadingModels and SelectModel. In other states
            // the action falls through to return the current state.
            override fun onChanged(state: ReaderModelSelector.SelectionState) {
                mutate(PairingAction.ReaderModelPickerStateChanged(state))
            }
        }

    private val readerScannerListener: Observer<ScanController.ScanState> =
        object : Observer<ScanController.ScanState> {
            // Scan updates are handled by the Scanning and DirectPairScanning reducers. A
            // ScanningState update keeps the same scanner instance, so updateScanner does not
            // restart it.
            override fun onChanged(state: ScanController.ScanState) {
                mutate(PairingAction.ReaderScannerStateChanged(state))
            }
        }

    private val readerBonderListener: Observer<BondingController.BondingState> =
        object : Observer<BondingController.BondingState> {
            // Bonder updates are mapped by createStateFor into the state for that bonding step.
            override fun onChanged(state: BondingController.BondingState) {
                mutate(PairingAction.ReaderBonderStateChanged(state))
            }
        }

    private val readersManagerListener: Observer<ReadersManager.ManagerState> =
        object : Observer<ReadersManager.ManagerState> {
            // This listener is attached only while the state is CheckingBondStatus. Its first
            // usable update decides between BondSuccess, Bonding and Invalid.
            override fun onChanged(state: ReadersManager.ManagerState) {
                mutate(PairingAction.ReadersManagerStateChanged(state))
            }
        }

    /**
     * The when takes the first branch that matches. If a listed state type is a subtype of an
     * earlier one, the earlier reducer handles it. Reducers are not pure: some forward the action
     * to a helper, for example BondDevice to the scanner or Forget to the loader, and then return
     * the current state. Others call a factory, which creates a new helper. An action a reducer
     * does not list returns the same state object, so nothing is restarted.
     */
    fun reduce(current: State, action: PairingAction): State {
        return when (current) {
            is State.Initial -> reduceInitial(current, action)
            is State.BluetoothDisabled -> reduceWrapped(current, action)
            is State.Loading -> reduceInfoLoading(current, action)
            is State.Readers -> reduceReaderSelected(current, action)
            is State.LoadingModels -> reduceModelPicker(current, action)
            is State.SelectModel -> reduceModelSelecting(current, action)
            is State.ShowPowerOnInstructions -> reduceSetupRequired(current, action)
            is State.StartPairingMode -> reduceSetupWaiting(current, action)
            is State.Scanning -> reduceScannerStarting(current, action)
            is State.DirectPairScanning -> reduceScanning(current, action)
            is State.DirectPairFailed -> reduceModelPicking(current, action)
            is State.CheckingBondStatus -> reduceReadersLoaded(current, action)
            is State.Bonding -> reduceModelReady(current, action)
            is State.BondingStateCommon -> reduceBonding(current, action)
            is State.ConfirmCode -> reduceBonderReady(current, action)
            is State.ConfirmCodeOnReader -> reduceBonderWaiting(current, action)
            is State.FinalizingBonding -> reduceBonderStarting(current, action)
            is State.BondSuccess -> reduceFinished(current, action)
            is State.BondFailed -> reduceBondedSetup(current, action)
            // Invalid is matched by equality, not with is, so it is a single object.
            // reduceTerminal returns it unchanged for every action, including Start.
            State.Invalid -> reduceTerminal(current, action)
            is State.Info -> reduceBonded(current, action)
        }
    }

    /**
     * Posting defers the reduction to eventsLoop instead of running it on the caller's stack.
     * Helper observers, by contrast, call mutate directly.
     */
    override fun dispatch(action: PairingAction) {
        eventsLoop.post { mutate(action) }
    }

    // Starts and stops the helpers owned by the old and the new state.
    internal fun mutate(oldState: State, newState: State) {
        // The loader, picker, scanner and bonder are reconciled in that order, then the readers
        // manager. Each helper is compared only with the same kind of helper in the other state.
        updateReadersInfoLoader(oldState.readersInfoLoader, newState.readersInfoLoader)
        updateModelPicker(oldState.modelPicker, newState.modelPicker)
        updateScanner(oldState.scanner, newState.scanner)
        updateBonder(oldState.bonder, newState.bonder)
        updateReadersManager(oldState.readersManager, newState.readersManager)
        // The reporter is told about the transition only after the helpers have been started or
        // stopped for the new state.
        reporter.onStateChanged(oldState, newState)
    }

    /**
     * A BluetoothDisabled state returns the helpers of the state it wraps. Take Scanning with
     * scanner S going to BluetoothDisabled(Scanning with S): the old and new sides both give S, so
     * the scanner is neither stopped nor restarted while Bluetooth is off. The same delegation
     * appears in the picker, scanner and bonder accessors.
     */
    private val State.readersInfoLoader: ReadersInfoLoader?
        get() {
            if (this is State.BluetoothDisabled) {
                return nextState.readersInfoLoader
            }
            if (this is State.Loading) {
                return readersInfoLoader
            }
            if (this is State.Readers) {
                return readersInfoLoader
            }
            return null
        }

    /**
     * Only LoadingModels and SelectModel own a picker, plus a BluetoothDisabled that wraps one.
     * Moving from LoadingModels to SelectModel keeps the same instance, so the picker keeps
     * running.
     */
    private val State.modelPicker: ReaderModelSelector?
        get() {
            if (this is State.BluetoothDisabled) {
                return nextState.modelPicker
            }
            if (this is State.LoadingModels) {
                return readerModelPicker
            }
            if (this is State.SelectModel) {
                return readerModelPicker
            }
            return null
        }

    /**
     * The scanner belongs to Scanning and DirectPairScanning. Leaving them for CheckingBondStatus,
     * Info, SelectModel or Loading makes the new value null, so the scanner is stopped.
     */
    private val State.scanner: ScanController?
        get() {
            if (this is State.BluetoothDisabled) {
                return nextState.scanner
            }
            if (this is State.Scanning) {
                return readerScanner
            }
            if (this is State.DirectPairScanning) {
                return readerScanner
            }
            return null
        }

    /**
     * All bonding steps share one bonder. createStateFor passes it on from step to step, so
     * updateBonder sees a non-null value on both sides and leaves it running. BondSuccess and
     * BondFailed hold no bonder, so reaching either stops it.
     */
    private val State.bonder: BondingController?
        get() {
            if (this is State.BluetoothDisabled) {
                return nextState.bonder
            }
            if (this is State.Bonding) {
                return readerBonder
            }
            if (this is State.BondingStateCommon) {
                return readerBonder
            }
            if (this is State.ConfirmCode) {
                return readerBonder
            }
            if (this is State.ConfirmCodeOnReader) {
                return readerBonder
            }
            if (this is State.FinalizingBonding) {
                return readerBonder
            }
            return null
        }

    /**
     * BluetoothDisabled is not unwrapped here, and only CheckingBondStatus observes the manager.
     * The manager is never started or stopped; it is only observed and unobserved.
     */
    private val State.readersManager: ReadersManager?
        get() {
            if (this is State.CheckingBondStatus) {
                return this@ReaderSettingsStore.readersManager
            }
            return null
        }

    /**
     * After a failed bond, both Return and Continue restart scanning for the same model with an
     * empty device list and a new scanner. The failed bonder was already stopped when BondFailed
     * was entered.
     */
    private fun reduceBondedSetup(current: State.BondFailed, action: PairingAction): State {
        when {
            action is PairingAction.Stop -> {
                return State.Invalid
            }
            action is PairingAction.Return || action is PairingAction.Continue -> {
                return State.Scanning(
                    current.model,
                    emptyList(),
                    current.isModelAutoSelected,
                    readerScannerFactory(current.model)
                )
            }
        }
        return current
    }

    private fun reduceFinished(current: State.BondSuccess, action: PairingAction): State {
        when {
            action is PairingAction.Stop -> {
                return State.Invalid
            }
            action is PairingAction.Return || action is PairingAction.Continue -> {
                // The success screen leads back to the saved-readers list with a new loader. No
                // direct-pair data is passed, so an empty list leads to the model picker.
                return State.Loading(false, readersInfoLoaderFactory())
            }
        }
        return current
    }

    /**
     * Bonding is the first bonding step. Its bonder was created when CheckingBondStatus found no
     * stored reader for the device, and it is started once this state holds it.
     */
    private fun reduceModelReady(current: State.Bonding, action: PairingAction): State {
        when {
            action is PairingAction.Stop -> {
                return State.Invalid
            }
            action is PairingAction.Return -> {
                // Return drops the bonder, so updateBonder stops it, and scanning starts again
                // with a new scanner.
                return State.Scanning(
                    current.model,
                    emptyList(),
                    current.isModelAutoSelected,
                    readerScannerFactory(current.model)
                )
            }
            action is PairingAction.ReaderBonderStateChanged -> {
                return createStateFor(
                    current = current,
                    model = current.model,
                    device = current.device,
                    readerBonder = current.readerBonder,
                    isModelAutoSelected = current.isModelAutoSelected,
                    directlyPairType = current.directlyPairType,
                    bondingState = action.state
                )
            }
        }
        return current
    }

    /**
     * Entering this state makes the readersManager accessor non-null, so the listener is attached.
     * The manager's state then decides whether bonding is needed.
     */
    private fun reduceReadersLoaded(current: State.CheckingBondStatus, action: PairingAction): State {
        when {
            action is PairingAction.Stop -> {
                return State.Invalid
            }
            action is PairingAction.Return -> {
                return State.Scanning(
                    current.model,
                    emptyList(),
                    current.isModelAutoSelected,
                    readerScannerFactory(current.model)
                )
            }
            action is PairingAction.ReadersManagerStateChanged -> {
                val managerState = action.state
                when {
                    managerState is ReadersManager.ManagerState.HasReadersState -> {
                        // Matching is by address only (a reader's tag is its address). A device
                        // already known to the manager skips bonding and goes straight to
                        // BondSuccess, using the stored reader's tag and info.
                        val bonded = managerState.readers.firstOrNull {
                            it.tag == current.device.address
                        }
                        if (bonded != null) {
                            return State.BondSuccess(
                                tag = bonded.tag,
                                info = bonded.info,
                                directlyPairType = current.directlyPairType
                            )
                        } else {
                            // The manager has readers, but none has this device's address. Pairing
                            // continues with a new bonder for the chosen model and device.
                            return State.Bonding(
                                model = current.model,
                                device = current.device,
                                isModelAutoSelected = current.isModelAutoSelected,
                                directlyPairType = current.directlyPairType,
                                readerBonder = readerBonderFactory(current.model, current.device)
                            )
                        }
                    }
                    // With no stored readers the device cannot already be bonded, so bonding
                    // starts directly.
                    managerState is ReadersManager.ManagerState.EmptyState -> {
                        return State.Bonding(
                            model = current.model,
                            device = current.device,
                            isModelAutoSelected = current.isModelAutoSelected,
                            directlyPairType = current.directlyPairType,
                            readerBonder = readerBonderFactory(current.model, current.device)
                        )
                    }
                    else -> {
                        // A manager state that is neither HasReadersState nor EmptyState ends
                        // pairing.
                        return State.Invalid
                    }
                }
            }
        }
        return current
    }

    /**
     * A failed direct pair falls back to normal scanning for the direct-pair model.
     * isModelAutoSelected is set to false, so a later Return from that scan goes to the reader
     * list instead of to Invalid, unless the model needs setup first.
     */
    private fun reduceModelPicking(current: State.DirectPairFailed, action: PairingAction): State {
        when {
            action is PairingAction.Stop -> {
                return State.Invalid
            }
            action is PairingAction.Return || action is PairingAction.Continue -> {
                return State.Scanning(
                    current.directPair.model,
                    emptyList(),
                    false,
                    readerScannerFactory(current.directPair.model)
                )
            }
        }
        return current
    }

    /**
     * Leaving the Info screen resumes scanning for the same model with a new scanner.
     */
    private fun reduceBonded(current: State.Info, action: PairingAction): State {
        when {
            action is PairingAction.Stop -> {
                return State.Invalid
            }
            action is PairingAction.Return || action is PairingAction.Continue -> {
                return State.Scanning(
                    current.model,
                    emptyList(),
                    current.isModelAutoSelected,
                    readerScannerFactory(current.model)
                )
            }
        }
        return current
    }

    private fun reduceTerminal(current: State, action: PairingAction): State {
        return current
    }

    /**
     * Apart from Stop, the action is reduced as if the wrapped state were current, and the result
     * takes the wrapper's place. An action the wrapped state ignores returns that state itself, so
     * the wrapper is dropped. For example, BluetoothDisabled(Scanning) receiving Continue becomes
     * the Scanning again, and because the helpers are the same instances nothing restarts.
     */
    private fun reduceWrapped(current: State.BluetoothDisabled, action: PairingAction): State {
        if (action is PairingAction.Stop) {
            return State.Invalid
        }
        return reduce(current.nextState, action)
    }

    /**
     * The user is choosing a model. The choice reaches this store only when the picker reports its
     * next SelectionState.
     */
    private fun reduceModelSelecting(current: State.SelectModel, action: PairingAction): State {
        when {
            action is PairingAction.Stop -> {
                return State.Invalid
            }
            action is PairingAction.Return -> {
                return State.Invalid
            }
            action is PairingAction.SelectModel -> {
                // The selection is forwarded to the picker and the state stays the same. The
                // picker answers with DoneState or another selection state through its observer.
                current.readerModelPicker.dispatch(
                    ReaderModelSelector.ReaderModelAction.SelectAction(
                        action.model
                    )
                )
                return current
            }
            action is PairingAction.ReaderModelPickerStateChanged -> {
                val selectionState = action.state
                when {
                    // A new model list replaces the old one, but the same picker is kept so it is
                    // not restarted.
                    selectionState is ReaderModelSelector.SelectionState.SelectModelState -> {
                        return State.SelectModel(
                            selectionState.availableModels,
                            current.readerModelPicker
                        )
                    }
                    selectionState is ReaderModelSelector.SelectionState.DoneState -> {
                        // isSetupRequired decides the route. MirivoV1 goes to the power-on
                        // instructions, while MirivoV2 and MirivoV3 scan at once. selectionSkipped
                        // becomes isModelAutoSelected, which later makes Return end pairing.
                        return if (selectionState.model.isSetupRequired) {
                            State.ShowPowerOnInstructions(
                                model = selectionState.model,
                                isModelAutoSelected = selectionState.selectionSkipped
                            )
                        } else {
                            State.Scanning(
                                selectionState.model,
                                emptyList(),
                                selectionState.selectionSkipped,
                                readerScannerFactory(selectionState.model)
                            )
                        }
                    }
                    selectionState is ReaderModelSelector.SelectionState.FailedState -> {
                        return State.Invalid
                    }
                }
            }
            // Switching to direct pair drops the picker, so it is stopped. The flow restarts from
            // the reader list with a new loader that carries the direct-pair data.
            action is PairingAction.SwitchToDirectPair -> {
                return State.Loading(
                    invalidateIfEmpty = false,
                    readersInfoLoader = readersInfoLoaderFactory(),
                    directPair = action.directPair
                )
            }
        }
        return current
    }

    /**
     * Normal scanning holds a scanner that is started when the state is entered and replaced when
     * a scan fails.
     */
    private fun reduceScannerStarting(current: State.Scanning, action: PairingAction): State {
        when {
            action is PairingAction.Stop -> {
                return State.Invalid
            }
            action is PairingAction.Return -> {
                // The Return target depends on the model and on how it was chosen. A MirivoV1 goes
                // back to StartPairingMode. A MirivoV2 or V3 that was auto-selected ends pairing.
                // Otherwise the reader list reloads with a new loader.
                if (current.model.isSetupRequired) {
                    return State.StartPairingMode(
                        model = current.model,
                        isModelAutoSelected = current.isModelAutoSelected
                    )
                }
                if (current.isModelAutoSelected) {
                    return State.Invalid
                } else {
                    return State.Loading(
                        invalidateIfEmpty = false,
                        readersInfoLoader = readersInfoLoaderFactory()
                    )
                }
            }
            action is PairingAction.BondDevice -> {
                val scanner = current.readerScanner
                // The address chosen by the user is sent to the scanner, and the state stays the
                // same. The scanner's DoneState then carries the device into CheckingBondStatus.
                scanner.submit(ScanController.ScanAction.SelectAction(action.address))
                return current
            }
            action is PairingAction.ReaderScannerStateChanged -> {
                val scanState = action.state
                when {
                    scanState is ScanController.ScanState.InitialState -> {
                    }
                    scanState is ScanController.ScanState.ScanningState -> {
                        // Only the device list changes. Passing current.readerScanner keeps the
                        // same instance, so updateScanner neither stops nor restarts it.
                        return State.Scanning(
                            current.model,
                            scanState.devices,
                            current.isModelAutoSelected,
                            current.readerScanner
                        )
                    }
                    scanState is ScanController.ScanState.StoppingScannerState -> {
                    }
                    scanState is ScanController.ScanState.DoneState -> {
                        // The last argument is null because this device came from a normal scan,
                        // not a direct pair. The scanner is dropped, so it stops, and the readers
                        // manager starts being observed.
                        return State.CheckingBondStatus(
                            current.model,
                            scanState.device,
                            current.isModelAutoSelected,
                            null
                        )
                    }
                    scanState is ScanController.ScanState.FailedState -> {
                        // A new scanner instance differs from the failed one. updateScanner
                        // therefore stops and unobserves the old scanner, then observes and starts
                        // the new one, so the scan retries.
                        return State.Scanning(
                            current.model,
                            emptyList(),
                            current.isModelAutoSelected,
                            readerScannerFactory(current.model)
                        )
                    }
                    scanState is ScanController.ScanState.InitializingScannerState -> {
                    }
                    scanState is ScanController.ScanState.BluetoothDisabledState -> {
                        return State.BluetoothDisabled(current)
                    }
                }
            }
            // An auto-selected model shows its info screen directly. Otherwise a new picker is
            // built with an empty model list, and it starts when the state is entered.
            action is PairingAction.Info -> {
                return if (current.isModelAutoSelected) {
                    State.Info(current.model, current.isModelAutoSelected)
                } else {
                    State.SelectModel(
                        emptyList(),
                        readerModelPickerFactory()
                    )
                }
            }
            action is PairingAction.SwitchToDirectPair -> {
                return State.Loading(
                    invalidateIfEmpty = false,
                    readersInfoLoader = readersInfoLoaderFactory(),
                    directPair = action.directPair
                )
            }
        }
        return current
    }

    /**
     * This step waits for the user to confirm that the reader is in pairing mode. No helper is
     * held here.
     */
    private fun reduceSetupWaiting(current: State.StartPairingMode, action: PairingAction): State {
        when {
            action is PairingAction.Stop -> {
                return State.Invalid
            }
            // Return steps back one screen to the power-on instructions, keeping the same model
            // and flag.
            action is PairingAction.Return -> {
                return State.ShowPowerOnInstructions(
                    model = current.model,
                    isModelAutoSelected = current.isModelAutoSelected
                )
            }
            action is PairingAction.Continue -> {
                return State.Scanning(
                    current.model,
                    emptyList(),
                    current.isModelAutoSelected,
                    readerScannerFactory(current.model)
                )
            }
        }
        return current
    }

    /**
     * Start is the only way out of Initial other than ending the flow. The loader created here is
     * started once Loading holds it.
     */
    private fun reduceInitial(current: State.Initial, action: PairingAction): State {
        when {
            action is PairingAction.Start -> {
                return State.Loading(
                    invalidateIfEmpty = false,
                    readersInfoLoader = readersInfoLoaderFactory(),
                    directPair = action.directPair
                )
            }
            action is PairingAction.Stop -> {
                return State.Invalid
            }
            action is PairingAction.Return -> {
                return State.Invalid
            }
        }
        return current
    }

    /**
     * The first loader result decides the route. An empty list goes to direct pair if there is
     * direct-pair data, otherwise to the model picker. A non-empty list goes to the reader list.
     * Initial, Loading and Forgetting keep waiting.
     */
    private fun reduceInfoLoading(current: State.Loading, action: PairingAction): State {
        when {
            action is PairingAction.Stop -> {
                return State.Invalid
            }
            action is PairingAction.Return -> {
                return State.Invalid
            }
            action is PairingAction.ReadersInfoLoaderStateChanged -> {
                val infoState = action.state
                when {
                    infoState is ReadersInfoLoader.ReadersInfoLoaderState.Initial -> {
                    }
                    infoState is ReadersInfoLoader.ReadersInfoLoaderState.Loading -> {
                    }
                    infoState is ReadersInfoLoader.ReadersInfoLoaderState.Empty -> {
                        // With invalidateIfEmpty set, an empty list ends pairing before any
                        // direct-pair or model-picker fallback is tried.
                        if (current.invalidateIfEmpty) {
                            return State.Invalid
                        }
                        if (current.directPair != null) {
                            // A known Bluetooth address skips scanning. A Device is built from the
                            // direct-pair data and goes straight to the bond check, with
                            // isModelAutoSelected set to false and the direct-pair type kept.
                            if (current.directPair.bluetoothAddress != null) {
                                return State.CheckingBondStatus(
                                    current.directPair.model, createDevice(
                                        current.directPair,
                                        current.directPair.bluetoothAddress
                                    ), false, current.directPair.type
                                )
                            } else {
                                // Without an address, a dedicated direct-pair scan is run for the
                                // direct-pair model, starting from an empty device list.
                                return State.DirectPairScanning(
                                    current.directPair.model,
                                    emptyList(),
                                    current.directPair,
                                    readerScannerFactory(current.directPair.model)
                                )
                            }
                        }
                        return State.LoadingModels(readerModelPickerFactory())
                    }
                    infoState is ReadersInfoLoader.ReadersInfoLoaderState.Readers -> {
                        // The same loader moves into Readers, so it keeps running and can still
                        // report changes such as a forgotten reader.
                        return State.Readers(
                            infoState.readers,
                            current.readersInfoLoader,
                            current.directPair
                        )
                    }
                    infoState is ReadersInfoLoader.ReadersInfoLoaderState.Forgetting -> {
                    }
                    infoState is ReadersInfoLoader.ReadersInfoLoaderState.Failed -> {
                        return State.Invalid
                    }
                    infoState is ReadersInfoLoader.ReadersInfoLoaderState.BluetoothDisabled -> {
                        return State.BluetoothDisabled(current)
                    }
                }
            }
        }
        return current
    }

    /**
     * The reader list stays live. The loader keeps reporting, and a Forget or an outside change
     * can empty the list, which then routes exactly like an empty first load, except that
     * invalidateIfEmpty is not checked.
     */
    private fun reduceReaderSelected(current: State.Readers, action: PairingAction): State {
        when {
            action is PairingAction.Stop -> {
                return State.Invalid
            }
            action is PairingAction.Return -> {
                return State.Invalid
            }
            action is PairingAction.Forget -> {
                // Forget is passed to the loader, which may report Forgetting and then a new list
                // or Empty. The state only changes when those reports arrive.
                current.readersInfoLoader.dispatch(ReadersInfoLoader.ReadersInfoLoaderAction.Forget(action.tag))
                return current
            }
            action is PairingAction.ConnectReader -> {
                // Connecting a new reader drops the loader, so it is stopped, and the model picker
                // starts. Any direct-pair data is not carried over.
                return State.LoadingModels(readerModelPickerFactory())
            }
            action is PairingAction.ResetDirectPair -> {
                // Clearing the direct-pair data means a later Empty report goes to the model
                // picker instead of into direct pairing.
                return State.Readers(current.readers, current.readersInfoLoader, null)
            }
            action is PairingAction.ReadersInfoLoaderStateChanged -> {
                val infoState = action.state
                when {
                    infoState is ReadersInfoLoader.ReadersInfoLoaderState.Initial -> {
                    }
                    infoState is ReadersInfoLoader.ReadersInfoLoaderState.Loading -> {
                    }
                    infoState is ReadersInfoLoader.ReadersInfoLoaderState.Empty -> {
                        // For example, after the last stored reader is forgotten, Empty arrives.
                        // If direct-pair data is still set, pairing goes to CheckingBondStatus or
                        // DirectPairScanning instead of the picker.
                        if (current.directPair != null) {
                            if (current.directPair.bluetoothAddress != null) {
                                return State.CheckingBondStatus(
                                    current.directPair.model, createDevice(
                                        current.directPair,
                                        current.directPair.bluetoothAddress
                                    ), false, current.directPair.type
                                )
                            } else {
                                return State.DirectPairScanning(
                                    current.directPair.model,
                                    emptyList(),
                                    current.directPair,
                                    readerScannerFactory(current.directPair.model)
                                )
                            }
                        }
                        return State.LoadingModels(readerModelPickerFactory())
                    }
                    infoState is ReadersInfoLoader.ReadersInfoLoaderState.Readers -> {
                        return State.Readers(
                            infoState.readers,
                            current.readersInfoLoader,
                            current.directPair
                        )
                    }
                    infoState is ReadersInfoLoader.ReadersInfoLoaderState.Forgetting -> {
                    }
                    infoState is ReadersInfoLoader.ReadersInfoLoaderState.Failed -> {
                        return State.Invalid
                    }
                    infoState is ReadersInfoLoader.ReadersInfoLoaderState.BluetoothDisabled -> {
                        return State.BluetoothDisabled(current)
                    }
                }
            }
        }
        return current
    }

    /**
     * Power-on instructions for a reader that needs setup. Continue moves on to StartPairingMode,
     * and from there to scanning.
     */
    private fun reduceSetupRequired(current: State.ShowPowerOnInstructions, action: PairingAction): State {
        when {
            action is PairingAction.Stop -> {
                return State.Invalid
            }
            action is PairingAction.Return -> {
                // An auto-selected model leaves no picker screen to return to, so pairing ends.
                // Otherwise a new picker is started.
                if (current.isModelAutoSelected) {
                    return State.Invalid
                } else {
                    return State.LoadingModels(readerModelPickerFactory())
                }
            }
            action is PairingAction.Continue -> {
                return State.StartPairingMode(
                    model = current.model,
                    isModelAutoSelected = current.isModelAutoSelected
                )
            }
        }
        return current
    }

    /**
     * The picker is loading models. It can still finish on its own with DoneState, for example
     * when selection is skipped, and that route goes around the SelectModel screen.
     */
    private fun reduceModelPicker(current: State.LoadingModels, action: PairingAction): State {
        when {
            action is PairingAction.Stop -> {
                return State.Invalid
            }
            action is PairingAction.Return -> {
                return State.Invalid
            }
            action is PairingAction.ReaderModelPickerStateChanged -> {
                val selectionState = action.state
                when {
                    selectionState is ReaderModelSelector.SelectionState.InitialState -> {
                    }
                    selectionState is ReaderModelSelector.SelectionState.LoadingState -> {
                    }
                    selectionState is ReaderModelSelector.SelectionState.SelectModelState -> {
                        return State.SelectModel(
                            selectionState.availableModels,
                            current.readerModelPicker
                        )
                    }
                    selectionState is ReaderModelSelector.SelectionState.DoneState -> {
                        // This is the same routing as in reduceModelSelecting: a model that needs
                        // setup goes to the instructions, and other models go to scanning with a
                        // new scanner.
                        return if (selectionState.model.isSetupRequired) {
                            State.ShowPowerOnInstructions(
                                model = selectionState.model,
                                isModelAutoSelected = selectionState.selectionSkipped
                            )
                        } else {
                            State.Scanning(
                                selectionState.model,
                                emptyList(),
                                selectionState.selectionSkipped,
                                readerScannerFactory(selectionState.model)
                            )
                        }
                    }
                    selectionState is ReaderModelSelector.SelectionState.FailedState -> {
                        return State.Invalid
                    }
                }
            }
        }
        return current
    }

    /**
     * Direct-pair scanning looks for the direct-pair reader. Unlike normal scanning, Return always
     * ends pairing.
     */
    private fun reduceScanning(current: State.DirectPairScanning, action: PairingAction): State {
        when {
            action is PairingAction.Stop -> {
                return State.Invalid
            }
            action is PairingAction.Return -> {
                return State.Invalid
            }
            action is PairingAction.BondDevice -> {
                current.readerScanner.submit(ScanController.ScanAction.SelectAction(action.address))
                return current
            }
            action is PairingAction.DirectPairFailed -> {
                // The caller reports the failure. The scanner is dropped and stopped, and the
                // failure screen offers a normal scan.
                return State.DirectPairFailed(current.directPair)
            }
            action is PairingAction.ReaderScannerStateChanged -> {
                val scanState = action.state
                when {
                    scanState is ScanController.ScanState.InitialState -> {
                    }
                    scanState is ScanController.ScanState.ScanningState -> {
                        return State.DirectPairScanning(
                            current.model,
                            scanState.devices,
                            current.directPair,
                            current.readerScanner
                        )
                    }
                    scanState is ScanController.ScanState.StoppingScannerState -> {
                    }
                    scanState is ScanController.ScanState.DoneState -> {
                        // The model and type come from the direct-pair data, and
                        // isModelAutoSelected is false. The type marks the rest of the bonding as
                        // a direct pair up to BondSuccess.
                        return State.CheckingBondStatus(
                            current.directPair.model,
                            scanState.device,
                            false,
                            current.directPair.type
                        )
                    }
                    scanState is ScanController.ScanState.FailedState -> {
                        // A failed scan is retried with a new scanner, which updateScanner starts
                        // after stopping the old one.
                        return State.DirectPairScanning(
                            current.model,
                            emptyList(),
                            current.directPair,
                            readerScannerFactory(current.model)
                        )
                    }
                    scanState is ScanController.ScanState.InitializingScannerState -> {
                    }
                    scanState is ScanController.ScanState.BluetoothDisabledState -> {
                        return State.BluetoothDisabled(current)
                    }
                }
            }
        }
        return current
    }

    /**
     * Continue is forwarded to the bonder, which moves on and reports a new BondingState. The
     * state itself does not change until then.
     */
    private fun reduceBonding(current: State.BondingStateCommon, action: PairingAction): State {
        when {
            action is PairingAction.Stop -> {
                return State.Invalid
            }
            action is PairingAction.Return -> {
                // Returning from any bonding step drops the bonder, which stops it, and scans
                // again for the same model.
                return State.Scanning(
                    current.model,
                    emptyList(),
                    current.isModelAutoSelected,
                    readerScannerFactory(current.model)
                )
            }
            action is PairingAction.Continue -> {
                current.readerBonder.dispatch(BondingController.BondingAction.ContinueBondingAction)
                return current
            }
            action is PairingAction.ReaderBonderStateChanged -> {
                return createStateFor(
                    current = current,
                    model = current.model,
                    device = current.device,
                    readerBonder = current.readerBonder,
                    isModelAutoSelected = current.isModelAutoSelected,
                    directlyPairType = current.directlyPairType,
                    bondingState = action.state
                )
            }
        }
        return current
    }

    /**
     * The user is shown a code to compare. The code comes from the bonder's ConfirmCodeState.
     */
    private fun reduceBonderReady(current: State.ConfirmCode, action: PairingAction): State {
        when {
            action is PairingAction.Stop -> {
                return State.Invalid
            }
            action is PairingAction.Return -> {
                return State.Scanning(
                    current.model,
                    emptyList(),
                    current.isModelAutoSelected,
                    readerScannerFactory(current.model)
                )
            }
            action is PairingAction.ConfirmCode -> {
                // The user's confirmation is sent to the bonder only. The state changes when the
                // bonder reports the next step.
                current.readerBonder.dispatch(BondingController.BondingAction.ConfirmCodeAction)
                return current
            }
            action is PairingAction.ReaderBonderStateChanged -> {
                return createStateFor(
                    current = current,
                    model = current.model,
                    device = current.device,
                    readerBonder = current.readerBonder,
                    isModelAutoSelected = current.isModelAutoSelected,
                    directlyPairType = current.directlyPairType,
                    bondingState = action.state
                )
            }
        }
        return current
    }

    /**
     * The code is confirmed on the reader itself, so this state has no user action to forward. It
     * only follows bonder updates and handles Return or Stop.
     */
    private fun reduceBonderWaiting(current: State.ConfirmCodeOnReader, action: PairingAction): State {
        when {
            action is PairingAction.Stop -> {
                return State.Invalid
            }
            action is PairingAction.Return -> {
                return State.Scanning(
                    current.model,
                    emptyList(),
                    current.isModelAutoSelected,
                    readerScannerFactory(current.model)
                )
            }
            action is PairingAction.ReaderBonderStateChanged -> {
                return createStateFor(
                    current = current,
                    model = current.model,
                    device = current.device,
                    readerBonder = current.readerBonder,
                    isModelAutoSelected = current.isModelAutoSelected,
                    directlyPairType = current.directlyPairType,
                    bondingState = action.state
                )
            }
        }
        return current
    }

    /**
     * The last bonding step before success or failure, which are both reported by the bonder.
     */
    private fun reduceBonderStarting(current: State.FinalizingBonding, action: PairingAction): State {
        when {
            action is PairingAction.Stop -> {
                return State.Invalid
            }
            action is PairingAction.Return -> {
                return State.Scanning(
                    current.model,
                    emptyList(),
                    current.isModelAutoSelected,
                    readerScannerFactory(current.model)
                )
            }
            action is PairingAction.ReaderBonderStateChanged -> {
                return createStateFor(
                    current = current,
                    model = current.model,
                    device = current.device,
                    readerBonder = current.readerBonder,
                    isModelAutoSelected = current.isModelAutoSelected,
                    directlyPairType = current.directlyPairType,
                    bondingState = action.state
                )
            }
        }
        return current
    }

    /**
     * The when has no else branch, so a new ReaderModel value fails to compile here. MirivoTouchV1
     * throws AssertionError, which aborts the state update that asked.
     */
    private val ReaderModel.isSetupRequired: Boolean
        get() {
            // The when is used as an expression over ReaderModel, so it covers each enum value.
            return when (this) {
                ReaderModel.MirivoV2 -> false
                ReaderModel.MirivoV3 -> false
                ReaderModel.MirivoV1 -> true
                ReaderModel.MirivoTouchV1 -> throw AssertionError()
            }
        }

    /**
     * The Device is built from the direct-pair data instead of a scan. Both name and code are the
     * pairing code, rssi is 0, and isPowerOn is true because nothing has measured them.
     */
    private fun createDevice(directPairData: DirectPairData, bluetoothAddress: String): Device {
        return Device(
            name = directPairData.code,
            color = directPairData.getColor(),
            code = directPairData.code,
            address = bluetoothAddress,
            rssi = 0,
            isPowerOn = true
        )
    }

    /**
     * state.update gives the current value to reduce and stores the result. The debug log shows
     * the old state, the new state and the action for each call, even when the state does not
     * change.
     */
    private fun mutate(action: PairingAction) {
        state.update {
            val newState = reduce(it, action)
            logger.d("State: $it -> $newState. Action: $action")
            newState
        }
    }

    /**
     * updateBonder acts only when a bonder appears or disappears. While both sides are non-null it
     * does nothing, which keeps the bonder running across bonding steps.
     */
    private fun updateBonder(old: BondingController?, bonder: BondingController?) {
        if (old != null && bonder == null) {
            // The observer is removed before StopAction is sent, so state changes caused by
            // stopping are not turned into actions.
            old.state.removeObserver(readerBonderListener)
            old.dispatch(BondingController.BondingAction.StopAction)
        }
        if (old == null && bonder != null) {
            // The observer is attached before StartAction is sent, so states reported as the
            // bonder starts reach the reducer.
            bonder.state.observe(readerBonderListener, eventsLoop)
            bonder.dispatch(BondingController.BondingAction.StartAction)
        }
    }

    /**
     * updateModelPicker follows the same rule as updateBonder: stop when the picker goes away,
     * start when it appears, and do nothing while both sides are non-null.
     */
    private fun updateModelPicker(old: ReaderModelSelector?, picker: ReaderModelSelector?) {
        if (old != null && picker == null) {
            old.state.removeObserver(readerModelPickerListener)
            old.dispatch(ReaderModelSelector.ReaderModelAction.StopAction)
        }
        if (old == null && picker != null) {
            picker.state.observe(readerModelPickerListener, eventsLoop)
            picker.dispatch(ReaderModelSelector.ReaderModelAction.StartAction)
        }
    }

    // A scanner is replaced whenever the instance changes, not only when it appears or goes away.
    private fun updateScanner(old: ScanController?, scanner: ScanController?) {
        // A failed scan replaces scanner S1 with a new S2. This check stops S1, and the next one
        // starts S2. A ScanningState update keeps S1 on both sides, so neither check fires.
        if (old != null && (scanner == null || old !== scanner)) {
            old.state.removeObserver(readerScannerListener)
            old.submit(ScanController.ScanAction.StopAction)
        }
        if (scanner != null && (old == null || old !== scanner)) {
            scanner.state.observe(readerScannerListener, eventsLoop)
            scanner.submit(ScanController.ScanAction.StartAction)
        }
    }

    /**
     * The loader is started on entering Loading and kept through Readers. It is stopped only when
     * the new state holds no loader.
     */
    private fun updateReadersInfoLoader(old: ReadersInfoLoader?, loader: ReadersInfoLoader?) {
        if (old != null && loader == null) {
            old.state.removeObserver(readersInfoListener)
            old.dispatch(ReadersInfoLoader.ReadersInfoLoaderAction.Stop)
        }
        if (old == null && loader != null) {
            loader.state.observe(readersInfoListener, eventsLoop)
            loader.dispatch(ReadersInfoLoader.ReadersInfoLoaderAction.Start)
        }
    }

    /**
     * The manager is shared with the store and is not owned by the states, so only the observer is
     * attached and removed. The manager is never started or stopped here.
     */
    private fun updateReadersManager(old: ReadersManager?, manager: ReadersManager?) {
        if (old != null && manager == null) {
            old.state.removeObserver(readersManagerListener)
        }
        if (old == null && manager != null) {
            manager.state.observe(readersManagerListener, eventsLoop)
        }
    }

    /**
     * Each bonding state is mapped to the screen for that step. The model, device, flags and the
     * same bonder are copied into it so the bonder keeps running. Done and Failed drop the bonder,
     * so it is stopped.
     */
    private fun createStateFor(
        current: State,
        model: ReaderModel,
        device: Device,
        readerBonder: BondingController,
        isModelAutoSelected: Boolean,
        directlyPairType: PairingType?,
        bondingState: BondingController.BondingState
    ): State {
        when {
            bondingState is BondingController.BondingState.ConnectedState -> {
                return State.Bonding(
                    model, device, isModelAutoSelected, directlyPairType,
                    readerBonder
                )
            }
            bondingState is BondingController.BondingState.ConfirmCodeState -> {
                return State.ConfirmCode(
                    bondingState.code,
                    model, device, isModelAutoSelected, directlyPairType,
                    readerBonder
                )
            }
            bondingState is BondingController.BondingState.ConfirmCodeOnReaderState -> {
                return State.ConfirmCodeOnReader(
                    bondingState.code,
                    model, device, isModelAutoSelected, directlyPairType,
                    readerBonder
                )
            }
            bondingState is BondingController.BondingState.FinalizingState -> {
                return State.FinalizingBonding(
                    model, device, isModelAutoSelected, directlyPairType,
                    readerBonder
                )
            }
            // Success takes the tag and info from the bonder and keeps directlyPairType, so
            // BondSuccess shows the same data whether the reader was just bonded or was already
            // known.
            bondingState is BondingController.BondingState.DoneState -> {
                return State.BondSuccess(
                    tag = bondingState.tag,
                    info = bondingState.info,
                    directlyPairType = directlyPairType
                )
            }
            // The failure keeps the error, model, device and flags, and the Return or Continue
            // from BondFailed rescans for that model.
            bondingState is BondingController.BondingState.FailedState -> {
                return State.BondFailed(
                    bondingState.error, model, device,
                    isModelAutoSelected, directlyPairType
                )
            }
        }
        // A bonding state not listed above, for example one reported before the bonder connects,
        // leaves the current state and its helpers unchanged.
        return current
    }
}
