/*
 * Runs a Bluetooth scan for card readers as a state machine. Actions posted through submit run on
 * the events loop, and reduceAny picks a per-state reducer that returns the next State. Each
 * transition goes through mutate, which starts a scanner thread on entering
 * InitializingScannerState, closes the scanner on leaving ScanningState, and observes the optional
 * availability checker while isAvailable holds. The scanner thread applies found and lost devices
 * straight to the state, then always applies ScannerThreadStopped, which resolves a
 * StoppingScannerState into its queued next state. DoneState and FailedState are terminal.
 */
package readers.pairing

import app.logging3.Logger
import bluetooth.BluetoothManager2
import bluetooth.DeviceChange
import bluetooth.ScanResult2
import cardreader.BluetoothController
import cardreader.BluetoothController.BluetoothStatus
import cardreader.state.ReaderStatus
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderColor
import readers.pairing.ScanController.ScanError.Cancelled
import readers.pairing.ScanController.ScanError.Failed
import readers.pairing.ScanController.ScanAction
import readers.pairing.ScanController.ScanAction.ScannerEvent.BluetoothDisabledEvent
import readers.pairing.ScanController.ScanAction.ScannerEvent.DeviceFound
import readers.pairing.ScanController.ScanAction.ScannerEvent.DeviceLost
import readers.pairing.ScanController.ScanAction.ScannerEvent.ReaderConnectionAvailable
import readers.pairing.ScanController.ScanAction.ScannerEvent.ScannerThreadStarted
import readers.pairing.ScanController.ScanAction.ScannerEvent.ScannerThreadStopped
import readers.pairing.ScanController.ScanAction.SelectAction
import readers.pairing.ScanController.ScanAction.StartAction
import readers.pairing.ScanController.ScanAction.StopAction
import readers.pairing.ScanController.ScanState as State
import readers.pairing.ScanController.ScanState.BluetoothDisabledState
import readers.pairing.ScanController.ScanState.DoneState
import readers.pairing.ScanController.ScanState.FailedState
import readers.pairing.ScanController.ScanState.InitialState
import readers.pairing.ScanController.ScanState.InitializingScannerState
import readers.pairing.ScanController.ScanState.ScanningState
import readers.pairing.ScanController.ScanState.StoppingScannerState
import readers.readers
import state.observable.MutableState
import state.observable.Observer
import ui.EventsLoop
import ui.ThreadFactory
import java.io.IOException
import java.util.concurrent.TimeoutException

internal class DefaultReaderScanner(
    private val bluetooth: BluetoothManager2,
    private val configuration: ReaderScanConfig,
    private val threadFactory: ThreadFactory = ThreadFactory,
    private val eventsLoop: EventsLoop = EventsLoop.readers,
    private val readerConnectionAvailabilityChecker: BluetoothController?,
    initialState: State = InitialState,
) : ScanController {

    /**
     * Model plus this instance's hash code keeps ids distinct per scanner; the id tags the logger
     * and the scanner thread name.
     */
    private val scannerId = "${configuration.model}-${hashCode()}"

    private val logger: Logger = Logger.ReaderScanner[scannerId]

    /**
     * Maps availability changes to scanner actions through submit, so they run on the events loop;
     * other statuses are ignored.
     */
    private val connectionAvailabilityListener = object : Observer<BluetoothStatus> {
        override fun onChanged(state: BluetoothStatus) {
            if (state is BluetoothStatus.Available) {
                submit(ReaderConnectionAvailable)
            } else if (state is BluetoothStatus.BluetoothDisabled) {
                submit(BluetoothDisabledEvent)
            }
        }
    }

    /**
     * mutate is handed to the state holder so that thread start, scanner close and subscription
     * changes follow state transitions.
     */
    private val stateHolder = MutableState.create<State>(initialState, ::mutate)

    override val state: MutableState<State> get() = stateHolder

    override fun submit(action: ScanAction) {
        eventsLoop.post { applyAction(action) }
    }

    /**
     * Runs the reducer inside the holder's update and returns that update's result. doScan calls
     * it directly from the scanner thread rather than through submit. An action the current state
     * does not accept throws InvalidActionError.
     */
    private fun applyAction(action: ScanAction) = state.update {
        val newState = reduceAny(it, action)
        logger.debug("State: $it -> $newState. Action: $action")
        newState
    }

    private fun doScan() {
        logger.debug("Starting scanner thread")
        try {
            // use closes the scanner when the loop ends or throws; events is lazy, and
            // generateSequence ends when next returns null.
            bluetooth.scan(configuration.settings).use {
                val scanner = it
                val events = generateSequence(scanner::next)
                    .filter { result ->
                        configuration.accepts(result.item)
                    }
                    .map { result ->
                        when (result.type) {
                            // The flag given to DeviceFound is configuration.rejects, and toDevice
                            // later stores it as the device's isPowerOn.
                            DeviceChange.DeviceFound -> DeviceFound(result.item, configuration.rejects(result.item))
                            else -> DeviceLost(result.item)
                        }
                    }
                // Devices are read only when the ScannerThreadStarted update returns true; each
                // found or lost event is then applied on this thread until the sequence ends.
                if (applyAction(ScannerThreadStarted(scanner))) {
                    events.forEach(::applyAction)
                }
            }
        } catch (e: SecurityException) {
            // These three failures are logged and swallowed; any other exception still runs
            // finally before leaving the thread.
            logger.error("Scanning error", e)
        } catch (e: IOException) {
            logger.error("Scanning error", e)
        } catch (e: TimeoutException) {
            logger.error("Scanning error", e)
        } finally {
            // Always runs, so the state machine learns the thread ended. After StopAction in
            // ScanningState the state is StoppingScannerState(FailedState(Cancelled)), and this
            // action turns it into FailedState(Cancelled); before scanning starts it yields
            // FailedState(Failed).
            applyAction(ScannerThreadStopped)
            logger.debug("Scanner thread stopped")
        }
    }

    class InvalidActionError(state: State, action: ScanAction) :
        AssertionError("Invalid action $action in state $state")

    /**
     * States in which the availability checker is observed: waiting for Bluetooth, initializing or
     * scanning.
     */
    private fun isAvailable(state: State) = when(state) {
        is InitialState -> false
        is BluetoothDisabledState -> true
        is InitializingScannerState -> true
        is ScanningState -> true
        is StoppingScannerState -> false
        is DoneState -> false
        is FailedState -> false
    }

    /**
     * Devices are keyed by address, and a known device is replaced only when its isPowerOn
     * differs; otherwise current is returned as is. Example: [A(on)] plus A(off) gives a new
     * ScanningState [A(off)], while [A(on)] plus A(on) returns current.
     */
    private fun addDevice(current: ScanningState, device: Device): ScanningState {
        val devices = current.devices.toMutableList()
        val oldIndex = devices.indexOfFirst { it.address == device.address }
        if (oldIndex != -1) {
            if (devices[oldIndex].isPowerOn != device.isPowerOn) {
                devices[oldIndex] = device
            } else {
                return current
            }
        } else {
            devices.add(device)
        }
        return ScanningState(devices, current.scanner)
    }

    /**
     * Returns current itself when no device had that address, so losing an unknown device leaves
     * the state untouched.
     */
    private fun removeDevice(current: ScanningState, device: Device): ScanningState {
        val devices = current.devices.filter { it.address != device.address }
        return if (current.devices.size != devices.size) {
            ScanningState(devices, current.scanner)
        } else {
            current
        }
    }

    /**
     * Dispatches by state type; each reducer returns current or a new state, or throws
     * InvalidActionError.
     */
    private fun reduceAny(current: State, action: ScanAction): State = when(current) {
        is InitialState -> reduceIdle(current, action)
        is BluetoothDisabledState -> reduceConnecting(current, action)
        is InitializingScannerState -> reduceScanning(current, action)
        is ScanningState -> reduceDevices(current, action)
        is StoppingScannerState -> reducePaused(current, action)
        is DoneState -> reduceSelected(current, action)
        is FailedState -> reduceStopped(current, action)
    }

    /**
     * Stopping before start fails as Cancelled without ever starting a thread.
     */
    private fun reduceIdle(current: InitialState, action: ScanAction) = when(action) {
        is StartAction -> InitializingScannerState
        is StopAction -> FailedState(Cancelled)
        else -> throw InvalidActionError(current, action)
    }

    /**
     * ReaderConnectionAvailable moves back to initializing, which makes mutate start a new scanner
     * thread.
     */
    private fun reduceConnecting(current: BluetoothDisabledState, action: ScanAction) = when(action) {
        is StopAction -> FailedState(Cancelled)
        is BluetoothDisabledEvent -> current
        is ReaderConnectionAvailable -> InitializingScannerState
        else -> throw InvalidActionError(current, action)
    }

    /**
     * Stop and Bluetooth loss cannot finish at once while the scanner thread runs, so they wrap
     * the target state in StoppingScannerState until ScannerThreadStopped arrives.
     */
    private fun reduceScanning(current: InitializingScannerState, action: ScanAction) = when(action) {
        is ScannerThreadStarted -> ScanningState(emptyList(), action.scanner)
        is ScannerThreadStopped -> FailedState(Failed)
        is StopAction -> StoppingScannerState(FailedState(Cancelled))
        is BluetoothDisabledEvent -> StoppingScannerState(BluetoothDisabledState)
        is ReaderConnectionAvailable -> current
        else -> throw InvalidActionError(current, action)
    }

    /**
     * A SelectAction whose tag matches no device address leaves scanning unchanged; a match stops
     * the scanner with DoneState queued.
     */
    private fun reduceDevices(current: ScanningState, action: ScanAction) = when(action) {
        is SelectAction -> current.devices.find { itr -> itr.address == action.tag }?.let {op ->
            StoppingScannerState(DoneState(op))
        } ?: current
        is StopAction -> StoppingScannerState(FailedState(Cancelled))
        is BluetoothDisabledEvent -> StoppingScannerState(BluetoothDisabledState)
        is DeviceFound -> addDevice(current, action.scanResult.toDevice(action.isPowerOn))
        is DeviceLost -> removeDevice(current, action.scanResult.toDevice(false))
        is ReaderConnectionAvailable -> current
        is ScannerThreadStopped -> FailedState(Failed)
        else -> throw InvalidActionError(current, action)
    }

    /**
     * Only ScannerThreadStopped leaves this state. A StopAction replaces a queued DoneState or
     * BluetoothDisabledState with FailedState(Cancelled) but keeps an already queued failure.
     */
    private fun reducePaused(current: StoppingScannerState, action: ScanAction) = when(action) {
        is StopAction -> if (current.nextState is FailedState) { current } else { StoppingScannerState(FailedState(Cancelled)) }
        is SelectAction -> current
        is ScannerThreadStarted -> current
        is ScannerThreadStopped -> current.nextState
        is DeviceFound -> current
        is DeviceLost -> current
        is BluetoothDisabledEvent -> current
        is ReaderConnectionAvailable -> current
        else -> throw InvalidActionError(current, action)
    }

    /**
     * Terminal: every action is ignored.
     */
    private fun reduceSelected(current: DoneState, @Suppress("UNUSED_PARAMETER") action: ScanAction) = current

    /**
     * Terminal like DoneState: the state stays this FailedState whatever arrives.
     */
    private fun reduceStopped(current: FailedState, @Suppress("UNUSED_PARAMETER") action: ScanAction) = current

    /**
     * Uses empty strings for a missing name or address. Color comes from the status parsed from
     * manufacturer data, or Unknown without it, and serial is the name with a fixed prefix
     * removed.
     */
    private fun ScanResult2.toDevice(isPowerOn: Boolean): Device {

        val name = name ?: ""
        val status = manufacturerData?.let { ReaderStatus.fromSparseArray(it) }
        val color = status?.getColor() ?: ReaderColor.Unknown
        val serial = this.name?.removePrefix("Acme ") ?: ""
        return Device(name, color, serial, address ?: "", rssi, isPowerOn)
    }

    // Starts the scanner thread, closes the scanner and (un)subscribes from availability changes on state transitions
    internal fun mutate(old: State, new: State) {
        // Entered from InitialState via StartAction or from BluetoothDisabledState via
        // ReaderConnectionAvailable; staying in that state starts no second thread.
        if (old !is InitializingScannerState && new is InitializingScannerState) {
            threadFactory.newThread("readers-scanner-$scannerId") { doScan() }.start()
        }
        if (old is ScanningState && new !is ScanningState) {
            old.scanner.close()
        }
        // Example: InitialState to InitializingScannerState subscribes, and ScanningState to
        // StoppingScannerState unsubscribes; moving between two available states changes nothing.
        readerConnectionAvailabilityChecker?.apply {
            if (!isAvailable(old) && isAvailable(new)) {
                state.observe(connectionAvailabilityListener, eventsLoop)
            }
            if (isAvailable(old) && !isAvailable(new)) {
                state.removeObserver(connectionAvailabilityListener)
            }
        }
    }
}
