/*
 * Runs Bluetooth as a single state machine: every action, whether from the controller methods or
 * from platform callbacks, goes through perform, which applies reduce to the current state inside
 * MutableState.update and logs the transition. reduce picks one extension reducer per state type.
 * Several reducers wrap a target in StoppingClassicScanState or StoppingLowEnergyScanState, so the
 * target is kept until the matching stop action arrives. onStateChanged registers the broadcast
 * receiver when the state leaves StoppedState and unregisters it when the state returns there.
 * start and stop bracket the lifetime, and peripherals are cached per address in a map shared by
 * lookup and callback paths under one lock.
 */
package bluetooth

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import app.ble.gatt.Peripheral
import app.ble.gatt.PlatformBleScanner
import app.ble.gatt.createScanSettings
import app.logging3.Logger as Logger2
import bluetooth.BluetoothController.BluetoothAction
import bluetooth.BluetoothController.BluetoothAction.*
import bluetooth.BluetoothManager2.BluetoothState
import bluetooth.BluetoothManager2.BluetoothState.*
import bluetooth.classic.ClassicPeripheral
import bluetooth.classic.ClassicScanner
import bluetooth.classic.DefaultConnectionFactory
import bluetooth.classic.DeviceConnectionFactory
import device.AndroidVersion
import device.Services
import state.observable.MutableState
import ui.EventsLoop
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Implements both the controller interface used by callers and the callback interface, and passes
 * itself as the callback target to both scanners and to the receiver; the defaults take the events
 * loop from BluetoothManager2 and build scan settings from the platform's system info.
 */
class BluetoothManager3(
    private val context: Context,
    private val platform: Services,
    private val receiver: BluetoothReceiver,
    private val eventsLoop: EventsLoop = BluetoothManager2.eventsLoop,
    private val scanSettings: ScanSettings = platform.systemInfo.createScanSettings()
) : BluetoothController, BluetoothCallbacks {
    private companion object {
        private const val BLUETOOTH_PERMISSION_CHECK_TAG = "BLUETOOTH_PERMISSION_CHECK_TAG"
        /**
         * Interval in milliseconds between permission polls, paired with TimeUnit.MILLISECONDS in
         * postPermissionCheck.
         */
        private const val BLUETOOTH_PERMISSION_CHECK_POLLING_DELAY = 250L
    }

    /**
     * Starts in StoppedState; the change callback forwards every transition to onStateChanged so
     * receiver registration follows the state.
     */
    override val state: MutableState<BluetoothState> = MutableState.create(StoppedState) {
            old, newState ->
        onStateChanged(old, newState)
    }

    /**
     * Guards only the peripherals map; state changes are serialized through MutableState.update
     * instead.
     */
    private val lock: ReentrantLock = ReentrantLock()

    /**
     * Keyed by device address and holding both peripheral kinds in one map, so an address can be
     * bound to just one kind at a time.
     */
    private val peripherals: MutableMap<String, ScanSession> = LinkedHashMap()
    private val lowEnergy: ScanListener = PlatformBleScanner(
        this, eventsLoop, platform = platform, settings = scanSettings
    )
    private val classic: ScanListener = ClassicScanner(this, eventsLoop)

    /**
     * Result of the last permission check, compared by checkPermissionChange to detect a grant or
     * a revocation.
     */
    private var hasPermissions: Boolean = hasBluetoothPermissions()

    /**
     * While a classic scan winds down, most actions only swap the remembered nextState, and
     * StopClassicScanAction releases into it. Example: StoppingClassicScanState(WorkingState) plus
     * StartLowEnergyScanAction gives StoppingClassicScanState(LowEnergyScanningState), and a later
     * StopClassicScanAction yields LowEnergyScanningState.
     */
    private fun BluetoothState.StoppingClassicScanState.reduceScanning(
        action: BluetoothAction
    ): BluetoothState = when (action) {
        TurnOffAction -> DisabledState
        TurnOnAction -> this
        PermissionChangeAction -> {
            if (hasBluetoothPermissions()) {
                this
            } else {
                DeniedState
            }
        }
        is PauseAction -> {
            // Pause retargets to StoppedState so the pending stop completes into the paused state;
            // if it is already paused, nothing changes.
            if (nextState !is StoppedState) {
                StoppingClassicScanState(StoppedState)
            } else {
                this
            }
        }
        is ResumeAction -> {
            // Resume matters only when the queued target is StoppedState, and then restores
            // WorkingState as the target.
            if (nextState is StoppedState) {
                StoppingClassicScanState(WorkingState)
            } else {
                this
            }
        }
        is BondAction -> {
            val nextState = nextState
            if (nextState !is StoppedState && nextState !is BondingState) {
                StoppingClassicScanState(BondingState(action.address, action.lock, WorkingState))
            } else {
                this
            }
        }
        is StartLowEnergyScanAction -> {
            // Only a target outside the listed cases (stopped, bonding, connecting or already
            // scanning) is replaced with a new scan target; every listed target stays as it is.
            when (nextState) {
                is StoppedState, is BondingState, is ConnectingState -> this
                is LowEnergyScanningState, is ClassicScanningState -> this
                else -> {
                    StoppingClassicScanState(LowEnergyScanningState)
                }
            }
        }
        is StartClassicScanAction -> {
            when (nextState) {
                is StoppedState, is BondingState, is ConnectingState -> this
                is LowEnergyScanningState, is ClassicScanningState -> this
                else -> {
                    StoppingClassicScanState(ClassicScanningState)
                }
            }
        }
        is ConnectAction -> {
            // Connect is queued only when the target is not stopped, scanning or bonding, and it
            // returns to WorkingState after the connection.
            val nextState = nextState
            if (nextState !is StoppedState && nextState !is LowEnergyScanningState &&
                nextState !is ClassicScanningState && nextState !is BondingState
            ) {
                StoppingClassicScanState(ConnectingState(action.address, WorkingState))
            } else this
        }
        is StopClassicScanAction -> nextState
        is StopLowEnergyScanAction -> {
            // Stopping a low-energy scan only matters if that scan is the queued target, which
            // then falls back to WorkingState.
            if (nextState is LowEnergyScanningState) {
                StoppingClassicScanState(WorkingState)
            } else {
                this
            }
        }
        is BondedAction, is BondStateAction -> this
        is ConnectedAction -> this
    }

    /**
     * Mirrors the classic-scan stopping reducer for a low-energy scan: actions retarget nextState,
     * and StopLowEnergyScanAction releases into it.
     */
    private fun BluetoothState.StoppingLowEnergyScanState.reduceBonding(
        action: BluetoothAction
    ): BluetoothState = when (action) {
        TurnOffAction -> DisabledState
        TurnOnAction -> this
        PermissionChangeAction -> {
            if (hasBluetoothPermissions()) {
                this
            } else {
                DeniedState
            }
        }
        is PauseAction -> {
            if (nextState !is StoppedState) StoppingLowEnergyScanState(StoppedState) else this
        }
        is ResumeAction -> {
            if (nextState is StoppedState) {
                StoppingLowEnergyScanState(WorkingState)
            } else this
        }
        is BondAction -> {
            val nextState: BluetoothState = nextState
            if (nextState !is StoppedState && nextState !is BondingState) {
                StoppingLowEnergyScanState(BondingState(action.address, action.lock, WorkingState))
            } else this
        }
        is StartLowEnergyScanAction -> {
            when (nextState) {
                is StoppedState, is BondingState, is ConnectingState -> this
                is LowEnergyScanningState, is ClassicScanningState -> this
                else -> StoppingLowEnergyScanState(LowEnergyScanningState)
            }
        }
        is StartClassicScanAction -> {
            when (nextState) {
                is StoppedState, is LowEnergyScanningState, is ClassicScanningState,
                is BondingState, is ConnectingState -> this
                else -> StoppingLowEnergyScanState(ClassicScanningState)
            }
        }
        is ConnectAction -> {
            val nextState = nextState
            if (nextState !is StoppedState && nextState !is LowEnergyScanningState &&
                nextState !is ClassicScanningState && nextState !is BondingState
            ) {
                StoppingLowEnergyScanState(ConnectingState(action.address, WorkingState))
            } else this
        }
        is StopLowEnergyScanAction -> nextState
        is StopClassicScanAction -> if (nextState is ClassicScanningState) {
            // A queued classic scan target is dropped back to WorkingState when the classic scan
            // stop arrives.
            StoppingLowEnergyScanState(WorkingState)
        } else this
        is BondedAction, is BondStateAction -> this
        is ConnectedAction -> this
    }

    /**
     * From the idle working state, each start, bond or connect action enters its state directly,
     * with WorkingState remembered as the state to return to; Pause goes straight to StoppedState,
     * and Resume rechecks permissions.
     */
    private fun BluetoothState.WorkingState.reduceConnected(
        action: BluetoothAction
    ): BluetoothState = when (action) {
        TurnOffAction -> DisabledState
        TurnOnAction -> this
        is PauseAction -> {
            StoppedState
        }
        is PermissionChangeAction -> {
            if (hasBluetoothPermissions()) {
                this
            } else {
                DeniedState
            }
        }
        is ResumeAction -> {
            if (hasBluetoothPermissions()) {
                this
            } else {
                DeniedState
            }
        }
        is BondAction -> {
            BondingState(action.address, action.lock, WorkingState)
        }
        is StartLowEnergyScanAction -> {
            LowEnergyScanningState
        }
        is StartClassicScanAction -> {
            ClassicScanningState
        }
        is ConnectAction -> {
            ConnectingState(action.address, WorkingState)
        }
        is BondedAction, is BondStateAction, is StopClassicScanAction, is StopLowEnergyScanAction -> {
            this
        }
        is ConnectedAction -> {
            this
        }
    }

    /**
     * Uses early returns; any branch that does not return, including actions for another address,
     * falls through to keep this state. Scan start and stop actions only rewrite the remembered
     * nextState, and BondedAction for the bonding address completes into that nextState.
     */
    private fun BluetoothState.BondingState.reduceConnecting(
        action: BluetoothAction
    ): BluetoothState {
        when (action) {
            TurnOffAction -> {
                return DisabledState
            }
            is PermissionChangeAction -> {
                return if (hasBluetoothPermissions()) {
                    this
                } else {
                    DeniedState
                }
            }
            is PauseAction -> {
                return StoppedState
            }
            is BondedAction -> {
                if (action.address == address) {
                    return nextState
                }
            }
            is BondStateAction -> {
                if (action.address == address) {
                    // Here lock resolves to this BondingState's own lock, taken from the
                    // BondAction, not the manager's ReentrantLock, because the extension receiver
                    // is the innermost implicit receiver; it is told of each bond-state change for
                    // the matching address while the state stays the same.
                    lock.onBondStateChanged(action.state)
                    return this
                }
            }
            is StartClassicScanAction -> {
                return BondingState(address, lock, ClassicScanningState)
            }
            is StartLowEnergyScanAction -> {
                return BondingState(address, lock, LowEnergyScanningState)
            }
            is StopLowEnergyScanAction -> {
                if (nextState is LowEnergyScanningState) {
                    return BondingState(address, lock, WorkingState)
                }
            }
            is StopClassicScanAction -> {
                if (nextState is ClassicScanningState) {
                    return BondingState(address, lock, WorkingState)
                }
            }
            is TurnOnAction, is ResumeAction, is ConnectAction, is ConnectedAction, is BondAction -> {
                // Do nothing
            }
        }
        // Reached by actions that are ignored and by bond or scan-stop actions whose address or
        // target does not match.
        return this
    }

    /**
     * ConnectedAction for the same address completes into nextState; bond and scan-start actions
     * only rewrite that target. Example: ConnectingState(A, WorkingState) plus
     * StartClassicScanAction gives ConnectingState(A, ClassicScanningState), and
     * ConnectedAction(A) then yields ClassicScanningState.
     */
    private fun BluetoothState.ConnectingState.reduceFailing(
        action: BluetoothAction
    ): BluetoothState {
        return when (action) {
            is TurnOffAction -> DisabledState
            is PauseAction -> StoppedState
            is PermissionChangeAction -> {
                if (hasBluetoothPermissions()) {
                    this
                } else {
                    DeniedState
                }
            }
            is TurnOnAction -> this
            is ResumeAction -> this
            is BondAction -> {
                // Queues bonding, with its own return to WorkingState, to begin once the current
                // connection completes.
                ConnectingState(
                    address,
                    BondingState(action.address, action.lock, WorkingState)
                )
            }
            is BondedAction -> this
            is BondStateAction -> this
            is StartLowEnergyScanAction -> ConnectingState(address, LowEnergyScanningState)
            is StartClassicScanAction -> ConnectingState(address, ClassicScanningState)
            is StopLowEnergyScanAction -> this
            is StopClassicScanAction -> this
            is ConnectAction -> this
            is ConnectedAction -> {
                if (action.address == address) {
                    nextState
                } else this
            }
        }
    }

    /**
     * Denied is left only on a permission change; every other action is ignored.
     */
    private fun BluetoothState.DeniedState.reduceIdle(
        action: BluetoothAction
    ): BluetoothState = when (action) {
        is PermissionChangeAction -> {
            val hasPermission: Boolean = hasBluetoothPermissions()
            when {
                // With permission, an enabled adapter leads to WorkingState and a disabled one to
                // DisabledState; the three conditions cover every Boolean case, so the else branch
                // is never reached.
                hasPermission && platform.bluetooth.isEnabled() -> WorkingState
                hasPermission -> DisabledState
                !hasPermission -> DeniedState
                else -> throw NoWhenBranchMatchedException()
            }
        }
        is TurnOffAction, is TurnOnAction,
        is PauseAction, is ResumeAction,
        is StartLowEnergyScanAction, is StartClassicScanAction,
        is StopLowEnergyScanAction, is StopClassicScanAction,
        is BondAction, is BondedAction, is BondStateAction,
        is ConnectAction, is ConnectedAction -> this
    }

    /**
     * TurnOnAction leaves this state only if permissions are held, and Pause goes to StoppedState;
     * everything else, including a permission change, keeps DisabledState.
     */
    private fun BluetoothState.DisabledState.reduceOff(action: BluetoothAction): BluetoothState =
        when (action) {
            is TurnOnAction -> {
                if (hasBluetoothPermissions()) {
                    WorkingState
                } else {
                    DeniedState
                }
            }
            is PauseAction -> StoppedState
            else -> this
        }

    /**
     * Pause and Bond go through StoppingClassicScanState so the scan stop is awaited first, while
     * StopClassicScanAction returns straight to WorkingState.
     */
    private fun BluetoothState.ClassicScanningState.reduceDisconnecting(
        action: BluetoothAction
    ): BluetoothState = when (action) {
        TurnOnAction -> this
        TurnOffAction -> DisabledState
        is PermissionChangeAction -> {
            if (hasBluetoothPermissions()) {
                this
            } else {
                DeniedState
            }
        }
        is PauseAction -> {
            StoppingClassicScanState(nextState = StoppedState)
        }
        is BondAction -> {
            StoppingClassicScanState(
                BondingState(action.address, action.lock, WorkingState)
            )
        }
        is StartClassicScanAction -> this
        is StartLowEnergyScanAction -> this
        is StopLowEnergyScanAction -> this
        is StopClassicScanAction -> WorkingState
        is ResumeAction -> this
        is BondedAction, is BondStateAction -> this
        is ConnectAction, is ConnectedAction -> this
    }

    /**
     * Low-energy counterpart of the classic-scan reducer: Pause and Bond wait in
     * StoppingLowEnergyScanState, and StopLowEnergyScanAction returns to WorkingState.
     */
    private fun BluetoothState.LowEnergyScanningState.reduceUnavailable(
        action: BluetoothAction
    ) : BluetoothState = when (action) {
        TurnOffAction -> DisabledState
        is PermissionChangeAction -> {
            if (hasBluetoothPermissions()) {
                this
            } else {
                DeniedState
            }
        }
        TurnOnAction -> this
        is PauseAction -> StoppingLowEnergyScanState(StoppedState)
        is ResumeAction -> this
        is BondAction -> {
            StoppingLowEnergyScanState(
                BondingState(action.address, action.lock, WorkingState)
            )
        }
        is StartClassicScanAction, is StartLowEnergyScanAction -> this
        is ConnectAction, is ConnectedAction -> this
        is StopLowEnergyScanAction -> WorkingState
        is StopClassicScanAction -> this
        is BondedAction, is BondStateAction -> this
    }

    /**
     * Only Resume leaves this state, checking permissions before the adapter, so a missing
     * permission gives DeniedState even when the adapter is off.
     */
    private fun BluetoothState.StoppedState.reduceScanningState(
        action: BluetoothAction
    ): BluetoothState {
        return when (action) {
            is ResumeAction -> {
                if (hasBluetoothPermissions()) {
                    if (platform.bluetooth.isEnabled()) {
                        WorkingState
                    } else {
                        DisabledState
                    }
                } else {
                    DeniedState
                }
            }
            else -> this
        }
    }

    /**
     * The when has no else, so it compiles only while every state type has a branch here. Besides
     * the new state, reducers read permissions and adapter state and may notify a bonding lock.
     */
    fun reduce(
        head: BluetoothState, action: BluetoothAction
    ): BluetoothState = when (head) {
        is DeniedState -> head.reduceIdle(action)
        is DisabledState -> head.reduceOff(action)
        is StoppedState -> head.reduceScanningState(action)
        is WorkingState -> head.reduceConnected(action)
        is BondingState -> head.reduceConnecting(action)
        is LowEnergyScanningState -> head.reduceUnavailable(action)
        is ClassicScanningState -> head.reduceDisconnecting(action)
        is StoppingLowEnergyScanState -> head.reduceBonding(action)
        is StoppingClassicScanState -> head.reduceScanning(action)
        is ConnectingState -> head.reduceFailing(action)
    }

    /**
     * Uses a fixed tag so cancelPermissionCheck can remove the pending check.
     */
    private fun postPermissionCheck() {
        eventsLoop.schedule(
            BLUETOOTH_PERMISSION_CHECK_TAG,
            BLUETOOTH_PERMISSION_CHECK_POLLING_DELAY, TimeUnit.MILLISECONDS
        ) { checkPermissionChange() }
    }

    private fun cancelPermissionCheck() {
        eventsLoop.cancel(BLUETOOTH_PERMISSION_CHECK_TAG)
    }

    /**
     * Acts only when the permission result differs from the cached one. Example: cached false and
     * now granted, so the cache becomes true and PermissionChangeAction moves DeniedState to
     * WorkingState or DisabledState.
     */
    private fun checkPermissionChange() {
        if (hasPermissions != hasBluetoothPermissions()) {
            hasPermissions = hasBluetoothPermissions()
            perform(PermissionChangeAction)
        }
        // Reschedules on every run, so polling continues until cancelPermissionCheck removes it.
        postPermissionCheck()
    }

    /**
     * Below Android 12 this always returns true; from 12 on, both BLUETOOTH_SCAN and
     * BLUETOOTH_CONNECT must be granted.
     */
    @SuppressLint("NewApi")
    private fun hasBluetoothPermissions(): Boolean {
        if (platform.systemInfo.isAtLeast(AndroidVersion.Android12)) {
            return context.checkSelfPermission(
                Manifest.permission.BLUETOOTH_SCAN
            ) == PackageManager.PERMISSION_GRANTED &&
                    context.checkSelfPermission(
                        Manifest.permission.BLUETOOTH_CONNECT
                    ) == PackageManager.PERMISSION_GRANTED
        }

        return true
    }

    /**
     * Reached for DEVICE_TYPE_LE and builds a Peripheral. getOrPut runs inside the lock, so
     * concurrent calls for one address create at most one entry. A null remote device raises
     * AssertionError.
     */
    private fun getOrCreateClassicPeripheral(address: String, requestBigMtu: Boolean): ScanSession {
        val peripheral: ScanSession = lock.withLock {
            peripherals.getOrPut(address) {
                val device = platform.bluetooth.getRemoteDevice(address)
                    ?: throw AssertionError("Device is null. Is bluetooth disabled?")
                Peripheral.create(
                    context, this, lowEnergy,
                    ConnectionLocker.create(
                        device.address,
                        this
                    ), device, requestBigMtu
                )
            }
        }

        // An address already cached as a ClassicPeripheral is rejected here, not returned.
        return if (peripheral is ClassicPeripheral) {
            throw IllegalStateException(
                "Classic peripheral with the same MAC address was already created"
            )
        } else peripheral
    }

    /**
     * Reached for DEVICE_TYPE_CLASSIC and builds a ClassicPeripheral whose connections come from a
     * DeviceConnectionFactory wrapped in a DefaultConnectionFactory, sharing a ConnectionLocker
     * for the device address.
     */
    private fun getOrCreateLePeripheral(address: String): ScanSession {
        val peripheral: ScanSession = lock.withLock {
            peripherals.getOrPut(address) {
                val device = platform.bluetooth.getRemoteDevice(address)
                    ?: throw AssertionError("Device is null. Is bluetooth disabled?")
                ClassicPeripheral.createPeripheral(
                    this,
                    Services.bluetooth,
                    device,
                    DefaultConnectionFactory(
                        DeviceConnectionFactory(
                            device,
                            ConnectionLocker.create(device.address, this)
                        )
                    )
                )
            }
        }

        // An address already cached as a Peripheral is rejected here, not returned.
        return if (peripheral is Peripheral) {
            throw IllegalStateException("BLE with the same MAC address was already created")
        } else peripheral
    }

    /**
     * The only path that changes state: the reducer runs inside update, and every transition is
     * logged, including ones that leave the state unchanged.
     */
    override fun perform(action: BluetoothAction) {
        state.update { old ->
            val newState: BluetoothState = reduce(head = old, action)
            Logger2.bluetooth.log(
                "State: $old -> $newState. Action: $action"
            )
            newState
        }
    }

    /**
     * Scanner start and stop reports become TurnOnAction and TurnOffAction, so a Disabled state
     * can recover and any active state can drop to Disabled.
     */
    override fun onScanStarted() {
        perform(TurnOnAction)
    }

    override fun onScanStopped() {
        perform(TurnOffAction)
    }

    override fun onDeviceFound(device: BluetoothDevice?, name: String?, rssi: Short?) {
        // A missing rssi is passed on as 0; a broadcast without a device is ignored.
        classic.onDeviceFound(device ?: return, rssi ?: 0)
    }

    /**
     * Checks permissions before any scanner starts, throwing SecurityException: Android 10 and
     * later need fine location, 6 through 9 need coarse or fine, and 12 and later also need scan
     * and connect. It does not change the state.
     */
    @SuppressLint("NewApi")
    override fun scan(settings: ScanFilter2): NotificationReader {

        if (platform.systemInfo.isAtLeast(AndroidVersion.Android10)) {
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                throw SecurityException(
                    "Need ${Manifest.permission.ACCESS_FINE_LOCATION} " +
                            "permission for this action"
                )
            }
        } else if (platform.systemInfo.isAtLeast(AndroidVersion.Marshmallow)) {
            if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                throw SecurityException(
                    "Need ${Manifest.permission.ACCESS_COARSE_LOCATION} or " +
                            "${Manifest.permission.ACCESS_FINE_LOCATION} permission for this action"
                )
            }
        }

        if (platform.systemInfo.isAtLeast(AndroidVersion.Android12)) {
            if (!hasBluetoothPermissions()) {
                throw SecurityException(
                    "Need ${Manifest.permission.BLUETOOTH_SCAN} and " +
                        "${Manifest.permission.BLUETOOTH_CONNECT} permission for this action"
                )
            }
        }

        // Routes by transport to the matching scanner; any other type throws.
        return when (settings.type) {
            TransportType.Classic -> classic.startScan(settings)
            TransportType.LowEnergy -> lowEnergy.startScan(settings)
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Becomes a BondStateAction, which only a BondingState with the same address acts on.
     */
    override fun onBondStateChanged(address: String?, state: Int) {
        perform(BondStateAction(address, state))
    }

    /**
     * Only cached classic peripherals receive connection updates; the lock is held just for the
     * lookup, so the peripheral callback runs outside it.
     */
    override fun onConnectionStateChanged(address: String?, state: Int) {
        address ?: return
        val peripheral =
            lock.withLock { peripherals[address] as? ClassicPeripheral }
        peripheral?.onConnectionStateChanged(state)
    }

    /**
     * Bonding is delegated only to classic peripherals; any other session gets Failed without a
     * call.
     */
    override fun bond(
        peripheral: ScanSession,
        timeout: Long,
        timeUnit: TimeUnit
    ): BondResult {
        return if (peripheral !is ClassicPeripheral) {
            BondResult.Failed
        } else {
            peripheral.bond(timeout, timeUnit)
        }
    }

    /**
     * Device type picks the builder; any type other than classic or LE throws.
     */
    override fun peripheral(address: String, type: Int, requestBigMtu: Boolean): ScanSession {
        return when (type) {
            BluetoothDevice.DEVICE_TYPE_CLASSIC -> getOrCreateLePeripheral(address)
            BluetoothDevice.DEVICE_TYPE_LE -> getOrCreateClassicPeripheral(address, requestBigMtu)
            else -> throw RuntimeException("Unsupported device type: $type")
        }
    }

    /**
     * Reports a stopped scan to the classic scanner when the adapter goes down.
     */
    override fun onAdapterDisabled() {
        classic.onScanStopped()
    }

    /**
     * Calls onServicesDiscovered on the cached ClassicPeripheral for the address; a null, unknown
     * or non-classic address is ignored.
     */
    override fun onDeviceLost(address: String?) {
        address ?: return
        val peripheral = lock.withLock { peripherals[address] as? ClassicPeripheral }
        peripheral?.onServicesDiscovered()
    }

    /**
     * Only crossings of the StoppedState boundary touch the receiver. Example: Stopped to Working
     * registers, Disabled to Stopped unregisters, and Working to Bonding does nothing.
     */
    fun onStateChanged(old: BluetoothState, newState: BluetoothState) {
        if (old is StoppedState && newState !is StoppedState) {
            receiver.register(context, this)
        }
        if (old !is StoppedState && newState is StoppedState) {
            receiver.unregister(context)
        }
    }

    /**
     * Polling starts only on Android 12 and later, because earlier versions always report
     * permissions as granted.
     */
    override fun start() {
        perform(ResumeAction)
        if (platform.systemInfo.isAtLeast(AndroidVersion.Android12)) {
            postPermissionCheck()
        }
    }

    /**
     * Cancels polling before pausing so the self-rescheduling check chain ends with the pause.
     */
    override fun stop() {
        cancelPermissionCheck()
        perform(PauseAction)
    }
}
