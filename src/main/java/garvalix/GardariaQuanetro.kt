@file:Suppress("DEPRECATION_ERROR")

package garvalix

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Build
import android.util.Log
import app.ble.BleProtocol
import app.bytes.DefaultProtocol
import app.bytes.DefaultQuanetroClient
import app.bytes.MessageFactory
import app.logging2.Box
import app.logging2.LoggerRecord as LogRecord
import app.logging2.Logger2
import app.logging2.ConsoleLogger
import app.protocol.Key
import app.service.PrinterService
import app.service.ShiftService
import app.service.StatusService
import app.service.TripService
import app.session2.AppConfig
import app.session2.SessionContext
import app.session2.TariffMode
import app.session2.QuanetroComponents
import app.session2.QuanetroCore
import app.session2.QuanetroVendor
import api.ApiException
import app.ralnenia.BluetoothQuanetroConnection
import app.ralnenia.QuanetroApi
import app.ralnenia.QuanetroApi.QuanetroException
import app.ralnenia.QuanetroException as QuanetroErrors
import app.ralnenia.QuanetroHealth
import app.text.TextDocument
import gardaria.printer.ConnectionStatus
import gardaria.printer.HexCommandEncoder
import gardaria.printer.PrinterChannel
import gardaria.printer.RequestResponseDispatcher
import gardaria.quanetro.GardariaQuanetroAPI
import gardaria.quanetro.EnvironmentApiConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import quanetro.ActiveTrip
import quanetro.Money
import quanetro.Receipt
import quanetro.ShiftProgress
import quanetro.Tariff2
import quanetro.QuanetroInformation
import quanetro.Timestamped

/**
 * Quanetro facade backed by Gardaria hardware, connected over Bluetooth.
 *
 * Service calls are dispatched to [Dispatchers.Default].
 */
public class GardariaQuanetro(
    gardariaShiftAPIKey: String,
    isDevelopmentBuild: Boolean
) : QuanetroApi {
    /**
     * Every service accessor goes through core, so each throws NotConnectedException when the core
     * or its parts are missing.
     */
    private val core: QuanetroCore
        get() = client ?: throw QuanetroErrors.NotConnectedException()

    /**
     * This is null until core.init has supplied a quanetro client.
     */
    private val api: GardariaQuanetroAPI
        get() = core.quanetro ?: throw QuanetroErrors.NotConnectedException()

    private val printer: PrinterService
        get() = components.printer

    private val shifts: ShiftService
        get() = components.shift

    private val trips: TripService
        get() = components.trip

    private val vehicle: StatusService
        get() = components.vehicle

    /**
     * Components exist only after core.init, so shifts, trips, printer and vehicle are unusable
     * before start completes.
     */
    private val components: QuanetroComponents
        get() = core.components ?: throw QuanetroErrors.NotConnectedException()

    private val apiKey: String = gardariaShiftAPIKey

    private val sdkConfig = EnvironmentApiConfig(
        "sdk-1.3.0",
        gardariaShiftAPIKey,
        isDevelopmentBuild,
    )

    private var job: CoroutineScope? = null
    private val developmentBuild: Boolean = isDevelopmentBuild

    private var client: QuanetroCore? = QuanetroCore()
    private var _mode = TariffMode.Simple
    private var pollIntervalMs = 2000L
    private val connectedState = MutableStateFlow(false)

    /**
     * SDK log events, emitted by [QuanetroLogger] as [LogRecord] objects.
     */
    private val logEvents = MutableSharedFlow<LogRecord>()
    private val logEventsReadOnly = logEvents.asSharedFlow()
    private val logger = QuanetroLogger(this)

    private val stateFlow = MutableStateFlow(ConnectionStatus())
    private val stateFlowReadOnly = stateFlow.asStateFlow()

    private val shiftState =
        MutableStateFlow<Box<Timestamped?>>(Box())
    private val activeTripState =
        MutableStateFlow<Box<ActiveTrip?>>(Box())
    private val meterState =
        MutableStateFlow<QuanetroInformation?>(null)

    /**
     * With replay 0 and one extra slot dropping the oldest, tryEmit always succeeds. A slow
     * collector only sees the newest key, and keys sent with no subscriber are lost.
     */
    private val keyboardEvents = MutableSharedFlow<Key>(0, 1, BufferOverflow.DROP_OLDEST)
    /**
     * Conflated broadcast channels hand each new subscriber only the latest value, and
     * intermediate values are overwritten.
     */
    private val shiftEvents = BroadcastChannel<Timestamped?>(Channel.CONFLATED)
    private val tripEvents = BroadcastChannel<ActiveTrip?>(Channel.CONFLATED)
    private val meterEvents = BroadcastChannel<QuanetroHealth?>(Channel.CONFLATED)
        .apply {
            // Seeded with null so the first subscriber gets "no health" at once. trySendBlocking
            // does not block on a conflated channel.
            trySendBlocking(null)
        }

    private val connectionEvents = BroadcastChannel<Boolean>(Channel.CONFLATED)
        .apply {
            // Seeded with false so subscribers start from "not started".
            trySend(false)
        }

    /**
     * Latest connection status reported by the quanetro.
     */
    override fun observeStatus(): StateFlow<ConnectionStatus> = stateFlowReadOnly

    /**
     * Close the current shift.
     *
     * @param breakTimeMinutes Break time in minutes passed to the shift service.
     * @return The shift state returned by the shift service.
     *
     * @throws QuanetroErrors.NotConnectedException when no session has been set up.
     */
    override suspend fun startBreak(breakTimeMinutes: Int) =
        withContext(Dispatchers.Default) {
            shifts.closeShift(breakTimeMinutes)
        }

    /**
     * Subscription to the latest active trip values.
     */
    override fun observeFareEvents(): ReceiveChannel<ActiveTrip?> = tripEvents.openSubscription()

    /**
     * Fetch the empty shifts from the shift service.
     *
     * @throws QuanetroErrors.NotConnectedException when no session has been set up.
     */
    override suspend fun loadSummary() =
        withContext(Dispatchers.Default) {
            shifts.emptyShifts()
        }

    /**
     * Stop the connection.
     *
     * @param quanetroOff When true, sends the command to the quanetro and waits one second
     * before disconnecting.
     */
    override suspend fun setQuanetroOff(quanetroOff: Boolean) {
        // The command is sent first and given one second before disconnect tears down the link.
        if (quanetroOff) {
            api.sendDefaultCommand()
            delay(1000L)
        }
        disconnect()
    }

    /**
     * Disconnect the core, cancel the collectors' scope and reset the local state.
     */
    private suspend fun disconnect() {
        // The core is disconnected before the collectors are cancelled. If core.disconnect throws,
        // the scope and local state are left as they were.
        core.resetQuanetro()
        job?.cancel()
        job = null
        // These are the same initial values the fields are declared with, so observers see the
        // never-connected state again.
        connectedState.value = false
        stateFlow.value = ConnectionStatus()
        shiftState.value = Box()
        activeTripState.value = Box()
        meterState.value = null
        shiftEvents.trySend(null)
        tripEvents.trySend(null)
    }

    /**
     * Current tariff mode.
     */
    override val endpoints: TariffMode get() = _mode

    /**
     * Fetch the active trip from the trip service.
     *
     * @throws QuanetroErrors.NotConnectedException when no session has been set up.
     */
    override suspend fun getCurrentFare() = withContext(Dispatchers.Default) {
        trips.getActiveTrip()
    }

    /**
     * Whether the latest connection status reports the quanetro as started.
     */
    override fun isRunning(): Boolean = stateFlow.value.isStarted

    /**
     * Stop the current trip.
     *
     * @return The result of the trip service.
     *
     * @throws QuanetroErrors.NotConnectedException when no session has been set up.
     */
    override suspend fun getCurrentTrip() = withContext(Dispatchers.Default) {
        trips.stopTrip()
    }

    /**
     * Poll interval in milliseconds.
     */
    override val timeoutMillis: Long get() = pollIntervalMs

    /**
     * Open a shift.
     *
     * @param carID Vehicle identifier.
     * @param driverID Driver identifier.
     * @return The shift state returned by the shift service.
     *
     * @throws QuanetroErrors.NotConnectedException when no session has been set up.
     */
    override suspend fun login(carID: Int, driverID: Int) =
        withContext(Dispatchers.Default) {
            shifts.openShift(carID, driverID)
        }

    /**
     * Print the given content on the connected printer.
     *
     * @param content Content to print.
     *
     * @throws QuanetroErrors.NotConnectedException when no session has been set up.
     */
    override suspend fun sendMessage(content: TextDocument) {
        withContext(Dispatchers.Default) {
            printer.print(content)
        }
    }

    /**
     * Subscription to the latest shift values.
     */
    override fun observeReceipts(): ReceiveChannel<Timestamped?> = shiftEvents.openSubscription()

    /**
     * Establish a Bluetooth quanetro connection and initialize the session.
     *
     * @param applicationContext Android context used to get the Bluetooth adapter.
     * @param deviceAddress Bluetooth address of the quanetro hardware.
     *
     * @throws QuanetroException.MissingPermissionException when a Bluetooth permission is missing.
     * @throws QuanetroException.BluetoothDisabledException when Bluetooth is disabled.
     * @throws QuanetroException.NotPairedException when the device type is unknown and it is not bonded.
     * @throws QuanetroException.BleNotSupportedException when BLE classes are unavailable.
     * @throws QuanetroException.ConnectFailedException for other connection errors.
     * @throws QuanetroException.CoreInitFailedException when the session initialization fails.
     * @throws QuanetroException.PrinterOfflineException when the initialization reports the printer offline.
     */
    @SuppressLint("MissingPermission")
    override suspend fun connectBluetooth(applicationContext: Context, deviceAddress: String) {
        try {
            // The same ProtocolState is shared by the classic transport and the client. The LE
            // path does not pass it to BleProtocol.
            val protocolState = MessageFactory()
            val device = getRemoteDevice(applicationContext, deviceAddress)
            // type is null only when getRemoteDevice returned null, so the device!! calls below
            // run only on a non-null device.
            val type = device?.type
            if (type == BluetoothDevice.DEVICE_TYPE_UNKNOWN) {
                if (device!!.bondState == BluetoothDevice.BOND_NONE) {
                    throw QuanetroException.NotPairedException()
                } else {
                    throw QuanetroException.ConnectFailedException("Unknown bluetooth device type.")
                }
            }

            val byteTransport = when (type) {
                // Dual-mode devices use the classic transport with the hex encoder, the same as
                // classic ones.
                BluetoothDevice.DEVICE_TYPE_CLASSIC,
                BluetoothDevice.DEVICE_TYPE_DUAL -> {
                    Log.d("GardariaQuanetro", "Device: DEVICE_TYPE_CLASSIC")
                    DefaultProtocol(
                        BluetoothQuanetroConnection(device!!),
                        HexCommandEncoder(),
                        protocolState,
                    )
                }

                BluetoothDevice.DEVICE_TYPE_LE -> {
                    Log.d("GardariaQuanetro", "Device: DEVICE_TYPE_LE")
                    // NoClassDefFoundError is an Error, not an Exception, so the outer catch would
                    // not see it. It is mapped here when the BLE classes cannot be loaded.
                    try {
                        BleProtocol(applicationContext, device!!)
                    } catch (e: NoClassDefFoundError) {
                        throw QuanetroException.BleNotSupportedException()
                    }
                }

                null -> throw QuanetroException.ConnectFailedException("Could not get BluetoothDevice: $deviceAddress")
                else -> throw QuanetroException.ConnectFailedException("Bluetooth device type not supported: $type")
            }

            // The dispatcher and the client both run on core.scope, not on the scope that init
            // creates.
            val protocol = RequestResponseDispatcher(
                RequestResponseDispatcher.ProtocolTransport(byteTransport),
                core.scope,
            )
            val taxi = DefaultQuanetroClient(
                byteTransport,
                protocol,
                protocolState,
                core.scope,
            )

            init(taxi)
        } catch (e: SecurityException) {
            throw QuanetroException.MissingPermissionException(e)
        } catch (e: Exception) {
            // QuanetroExceptions thrown inside the try, such as NotPaired, BleNotSupported or the
            // init failures, keep their type rather than being wrapped.
            if (e is QuanetroException) throw e
            throw QuanetroException.ConnectFailedException(reason = e)
        }
    }

    /**
     * Resolve the Bluetooth device for the given address.
     *
     * @throws QuanetroException.BluetoothDisabledException when Bluetooth is disabled.
     */
    private suspend fun getRemoteDevice(applicationContext: Context, deviceAddress: String): BluetoothDevice? {
        val adapter = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            applicationContext.getSystemService(BluetoothManager::class.java).adapter
        } else {
            @Suppress("DEPRECATION")
            BluetoothAdapter.getDefaultAdapter()
        }
        if (!adapter.isEnabled) throw QuanetroException.BluetoothDisabledException()
        // An invalid address makes getRemoteDevice throw, which start reports as
        // ConnectFailedException.
        return adapter.getRemoteDevice(deviceAddress)
    }

    /**
     * End the current trip with the given payment.
     *
     * @param payment Payment details.
     * @return The result of the trip service.
     *
     * @throws QuanetroErrors.NotConnectedException when no session has been set up.
     */
    override suspend fun processPayment(payment: Receipt) = withContext(Dispatchers.Default) {
        trips.endTrip(payment)
    }

    /**
     * Change the tariff of the current trip.
     *
     * @param tariff New tariff.
     * @param fixedPrice Fixed price passed with the tariff.
     *
     * @throws QuanetroErrors.NotConnectedException when no session has been set up.
     */
    override suspend fun setFixedPrice(tariff: Tariff2, fixedPrice: Money?) {
        withContext(Dispatchers.Default) {
            trips.changeTariff(tariff, fixedPrice)
        }
    }

    /**
     * Latest quanetro information.
     */
    override fun observeSettings(): StateFlow<QuanetroInformation?> =
        meterState.asStateFlow()

    /**
     * Read the meter.
     *
     * @param detailed Whether detailed meter data should be requested.
     * @param useCache Whether cached meter data may be used.
     * @return The meter returned by the quanetro API.
     *
     * @throws QuanetroErrors.NotConnectedException when no session has been set up.
     */
    override suspend fun getTripSummary(detailed: Boolean, useCache: Boolean) = withContext(Dispatchers.Default) {
        api.getMeter(detailed, useCache)
    }

    /**
     * Start a trip.
     *
     * @param tariff Initial tariff for the trip.
     * @param initialPrice Initial price.
     * @return The trip returned by the trip service.
     *
     * @throws QuanetroErrors.NotConnectedException when no session has been set up.
     */
    override suspend fun startTrip(tariff: Tariff2, initialPrice: Money?) =
        withContext(Dispatchers.Default) {
            trips.startTrip(tariff, initialPrice)
        }

    /**
     * Initialize the core with the given client and start the collectors on a new scope.
     *
     * @param quanetroClient Client used to talk to the quanetro.
     */
    private suspend fun init(quanetroClient: PrinterChannel) {
        // The scope is stored in job before core.init runs so that QuanetroLogger can already
        // emit log records while the core initializes. SupervisorJob keeps one failing collector
        // from cancelling the others.
        job?.cancel()
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        job = scope

        try {
            core.init(
                SdkContext(this@GardariaQuanetro),
                quanetroClient,
            )
        } catch (e: ApiException.PrinterOfflineException) {
            // On failure the scope is cancelled and cleared, so no collectors remain and the
            // logger stops launching into a dead scope.
            scope.cancel()
            job = null
            throw QuanetroException.PrinterOfflineException()
        } catch (e: Exception) {
            scope.cancel()
            job = null
            throw QuanetroException.CoreInitFailedException(e)
        }

        // Mirror the vehicle connection state.
        scope.launch {
            vehicle.statusFlow.collect {
                connectedState.value = it
            }
        }

        scope.launch {
            // Forward keyboard events.
            api.keyboardFlow.collect {
                Log.d("GardariaQuanetro", "KeyboardFlow: $it")
                // tryEmit keeps this collector from suspending on slow keyboard subscribers.
                keyboardEvents.tryEmit(it)
            }
        }

        scope.launch {
            // Push info about the current shift to the state flow and the shift channel.
            shifts.shiftFlow.collect {
                shiftState.value = it
                // it.value is null when the Box is empty. send does not suspend on a conflated
                // channel.
                shiftEvents.send(it.value)
            }
        }

        scope.launch {
            // Push info about the current trip to the state flow and the trip channel.
            trips.activeTripFlow.collect {
                activeTripState.value = it
                tripEvents.send(it.value)
            }
        }

        scope.launch {
            // Meter health is only reported while started. Otherwise subscribers get null, and
            // hasResponse is ignored.
            api.statusFlow.collect { status ->
                stateFlow.value = status
                connectionEvents.trySend(status.isStarted)
                if (status.isStarted) {
                    meterEvents.trySend(QuanetroHealth(status.hasResponse))
                } else {
                    meterEvents.trySend(null)
                }
            }
        }

        scope.launch {
            api.informationFlow.collect {
                meterState.value = it
            }
        }
    }

    /**
     * sdkConfig and logger are read through getters on each access, so the context always reflects
     * the facade's current fields.
     */
    private class SdkContext(
        private val quanetro: GardariaQuanetro,
    ) : SessionContext {
        override val session: QuanetroVendor
            get() = QuanetroVendor.Gardaria
        override val network: EnvironmentApiConfig
            get() = quanetro.sdkConfig
        override val config: AppConfig
            get() = quanetro
        private val version: String = "sdk-1.3.0"
        private val developmentBuild: Boolean = quanetro.developmentBuild
        private val apiKey: String = quanetro.apiKey

        override val logger: Logger2
            get() = quanetro.logger
    }

    /**
     * Receives logs from the SDK.
     *
     * Until [ready] is set, log lines are emitted to the quanetro's log events on its current
     * scope (and dropped when there is none); afterwards they go to a [FallbackLogger].
     */
    class QuanetroLogger(
        private val quanetro: GardariaQuanetro,
    ) : Logger2 {
        private var ready = false
        private val fallbackLogger = ConsoleLogger()

        override fun debug(tag: String, str: String) = Logger2.LoggerDefaults.debug(this, tag, str)
        override fun error(tag: String, str: String) = Logger2.LoggerDefaults.error(this, tag, str)
        override fun info(tag: String, str: String) = Logger2.LoggerDefaults.info(this, tag, str)
        override fun warning(tag: String, str: String) = Logger2.LoggerDefaults.warning(this, tag, str)

        override fun log(level: Logger2.LogLevel2, tag: String, str: String) {
            if (ready) {
                fallbackLogger.log(level, tag, str)
            } else {
                // Records go through a coroutine on the current scope because emit can suspend
                // until subscribers take the record. With no scope the record is dropped, and with
                // no subscribers emit returns at once and the record is lost.
                quanetro.job?.launch {
                    quanetro.logEvents.emit(LogRecord(level, tag, str))
                }
            }
        }
    }

    public companion object
}
