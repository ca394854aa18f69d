package gardaria.quanetro

import api.ApiException
import api.Event2
import api.TerminalApi
import app.logging2.Log2
import app.logging2.ReceiptLabels
import app.messages.GeneralInformation
import app.messages.OpenedShiftDetails
import app.messages.ReservedRecordH
import app.messages.ShiftDetails
import app.messages.ShiftReport
import app.messages.Trip
import app.messages.TripDetail
import app.protocol.CommandException
import app.protocol.Key
import app.protocol.TaxiState
import app.protocol.UnsignedInt
import app.session2.AppConfig
import app.session2.TariffMode
import gardaria.printer.ConnectionStatus
import gardaria.printer.ManagedMessage
import gardaria.printer.PrinterChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import protocol.ExtendedSettings
import protocol.TripAmounts
import quanetro.LightModes
import quanetro.Money
import quanetro.PriceItem
import quanetro.QuanetroInformation

class GardariaQuanetroAPI : TerminalApi() {
    private lateinit var meterState: TaxiState
    private lateinit var currentShift: QuanetroInformation
    private val settings: AppConfig
    private val quanetroClient: PrinterChannel
    private val gardariaShiftAPI: GardariaShiftClient
    private val scope: CoroutineScope
    private val callbacks: TerminalApi.ShiftState
    private val requestSender: QueuedQuanetroClient
    private lateinit var extras: List<PriceItem>
    private val alarmStatus: Flow<Boolean>
    private val eventFlow: MutableSharedFlow<Key>
    private lateinit var connectionState: MutableStateFlow<ConnectionStatus>
    private lateinit var currentTariff: LightModes
    private lateinit var cachedDeviceInfo: CachedValue<GeneralInformation>
    private val meterCache: CachedValue<Trip>
    private val cachedTariff: CachedValue<ShiftReport>
    private val alarmEventLog: CachedValue<ExtendedSettings>
    private val balanceCache: CachedValue<TripAmounts>
    private val vehicleCache: CachedValue<TripDetail>
    private val lastCompletedTripExCache: CachedValue<ReservedRecordH>
    private val openShiftCache: CachedValue<OpenedShiftDetails>
    private val lock: Mutex

    private inner class QuanetroCallbacks : QuanetroRequests.RequestHandler {
        override suspend fun  sendPriceRequest(price: Money): UnsignedInt {
            return buildFare(price)
        }
        override suspend fun  fetchCompanyDetails(): ReceiptLabels {
            return fetchMeterState()
        }
    }

    /**
     * Nothing is acted on until the connection is ready.
     */
    private suspend fun  onMeterStateChanged(prevMeterState: TaxiState, newMeterState: TaxiState) {
        awaitConnectionReady()
        // Finished-trip handling runs only on the stopped-to-hired transition, not whenever the
        // new state is hired.
        if (prevMeterState.isStopped() && newMeterState.isHired()) {
            handleMeterFinished()
        }
        // Extras are kept for every state except for-hire.
        if (!newMeterState.isForHire()) {
            return
        }
        clearExtras()
    }

    private suspend fun  onShiftChanged(shiftDetails: ShiftDetails) {
    }

    /**
     * processEvent runs for every event, even one that has no mapping or whose mapping throws;
     * only mapped events reach publishEvent.
     */
    private suspend fun  onQuanetroEvent(quanetroEvent: ManagedMessage<CommandException>) {
        processEvent(quanetroEvent)
        val eventName = quanetroEvent.getMessageData()::class.simpleName
        var event: Event2<Any>
        try {
            event = mapEvent(quanetroEvent) ?: run {
                Log2.getLogger().debug("GardariaQuanetroAPI",
                    "Quanetro event: $eventName ignored, no event mapping.")
                return
            }
            // MeterStatusExtended events are still published but kept out of the debug log.
            if (eventName != "MeterStatusExtended") {
                Log2.getLogger().debug("GardariaQuanetroAPI",
                    "Quanetro event: $eventName mapped to event: ${event.getPayload()::class.simpleName}")
            }
        } catch (e: ApiException) {
            Log2.getLogger().error("GardariaQuanetroAPI",
                "Error map to event for response with command: ${quanetroEvent.getMessageData().getCommand()}")
            return
        }
        publishEvent(event)
    }

    /**
     * A null result leaves the current shift unchanged and publishes nothing.
     */
    private fun  storeResult(value: QuanetroInformation?) {
        if (value == null) {
            return
        }
        currentShift = value
        publishResult(value)
    }

    private fun  startConnectionListeners() {
        // All four connection flags start as true before the first poll.
        connectionState.update {
            ConnectionStatus(true, true, true, true)
        }
        // Poll the quanetro periodically while the scope is active
        scope.launch {
            // Each pass waits one timeout before polling, so the first poll comes one timeout
            // after start. An ApiException clears the printer flag but keeps the loop running; any
            // other exception ends this coroutine.
            while (isActive) {
                try {
                    delay(settings.getTimeoutMillis())
                    // While the connection is started but not ready, only device info is loaded
                    // and firmware is not queried.
                    if (connectionState.value.isStartedNotReady) {
                        cachedDeviceInfo.load()
                    } else {
                        val isNorwayFirmware = getFirmware().isNorway
                        when {
                            isNorwayFirmware -> {
                                // Refresh at most every ten seconds
                                if (alarmEventLog.getAgeMillis() >= 1000 * 10) {
                                    alarmEventLog.getOrThrow(false)
                                }
                            }
                            else -> {
                                // Modes other than Simple and Detailed load nothing, yet the pass
                                // still counts as success and sets the printer flag.
                                when (settings.getEndpoints()) {
                                    TariffMode.Simple -> meterCache.load()
                                    TariffMode.Detailed -> {
                                        meterCache.load()
                                        cachedTariff.load()
                                    }

                                    else -> {}
                                }
                            }
                        }
                    }
                    // Reached only when no ApiException was thrown above.
                    setConnectionFlags(printerActive = true)
                    if (connectionState.value.isStartedWithoutPrinter) {
                        getPowerState()
                    }
                } catch (e: ApiException) {
                    setConnectionFlags(printerActive = false)
                    Log2.getLogger().warning("GardariaQuanetroAPI",
                        "QuanetroAPIException: Error requesting meter status: $e" + "\n" +
                            e.stackTraceToString())
                }
            }
        }
        scope.launch {
            launch {
                connectionListenerCoroutine()
            }
        }
    }

    companion object
}
