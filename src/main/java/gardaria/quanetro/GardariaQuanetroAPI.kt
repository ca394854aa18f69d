/*
 * Drives a taxi meter over a PrinterChannel. Each query or action is a command batch sent through
 * QueuedQuanetroClient, and most callers accept exactly one response of an expected type,
 * otherwise throwing ApiException. Answers are kept in CachedValue loaders, which both reads and
 * incoming messages fill. start() launches a consumer that passes each incoming message to
 * handleInternalQuanetroEvent, which updates caches, meter state and connection status, and then
 * to mapToEvent, whose result is published; it also starts a polling loop and the connection
 * listener. Cached firmware details choose between Norway and other command paths, and shift
 * emptying goes to EmptyShiftBehaviour via GardariaEmptyShiftDelegate.
 */
package gardaria.quanetro

import api.ApiException
import api.Event2
import api.TerminalApi
import app.bytes.ByteReader
import app.bytes.MessageMapper
import app.logging2.Log2
import app.logging2.ReceiptLabels
import app.messages.BinaryPayload
import app.messages.CrcHeader
import app.messages.DataBlob
import app.messages.DataRecordSet
import app.messages.DecimalDigits
import app.messages.EmptiedShifts
import app.messages.FileData
import app.messages.GeneralInformation
import app.messages.KeyRecord
import app.messages.OpenedShiftDetails
import app.messages.ReservedRecordH
import app.messages.ShiftDetails
import app.messages.ShiftReport
import app.messages.SignedShiftData
import app.messages.StatusFlags
import app.messages.StatusRequest
import app.messages.TransporterHeader
import app.messages.Trip
import app.messages.TripDetail
import app.protocol.Command
import app.protocol.CommandException
import app.protocol.Country
import app.protocol.DeviceInfo
import app.protocol.ExceptionCommand
import app.protocol.HardwareModel
import app.protocol.Key
import app.protocol.TaxiState
import app.protocol.UnsignedInt
import app.protocol.UnsignedShort
import app.protocol.formatAmount
import app.protocol.toUnsignedShort
import app.session2.AppConfig
import app.session2.TariffMode
import app.text.TextDocument
import app.util2.Retry
import gardaria.printer.ConnectionStatus
import gardaria.printer.ManagedMessage
import gardaria.printer.PrinterChannel
import gardaria.printer.PrinterRequest
import gardaria.quanetro.EmptyShiftBehaviour.ShiftApi
import gardaria.quanetro.EmptyShiftBehaviour.ShiftException
import java.math.BigDecimal
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout
import protocol.AsArCommand
import protocol.CarNumberCommand
import protocol.CardCommands
import protocol.CardCommands.ExtraAmountCommand
import protocol.CardCommands.KeyPressCommand
import protocol.CardCommands.LightControlCommand
import protocol.CardCommands.ReadTariffCommand
import protocol.CardCommands.TaxiAmountCommand
import protocol.CommandCatalog
import protocol.EmptiedFlagsCommand
import protocol.ExtendedSettings
import protocol.ExtendedShiftCommand
import protocol.ShiftEmptiedFlagCommand
import protocol.ShiftNumbersCommand
import protocol.ShiftReportCommand
import protocol.TripAmounts
import protocol.TripField
import protocol.CardCommands.SrCommand
import quanetro.ActiveTrip
import quanetro.LightMode
import quanetro.LightModes
import quanetro.Meter
import quanetro.MeterDetails
import quanetro.Money
import quanetro.PriceItem
import quanetro.PrinterStatus
import quanetro.QuanetroInformation
import quanetro.Receipt
import quanetro.RoofLightSettings
import quanetro.ShiftProgress
import quanetro.Tariff2
import quanetro.TaxiStatus
import quanetro.Timestamped

private const val LOG_TAG = "GardariaQuanetroAPI"

/**
 * Reads general information past the cache, logs it and records it as the attempt's result;
 * waitForConnection calls it inside a 10000 ms withTimeout for each attempt.
 */
private suspend fun GardariaQuanetroAPI.waitForConnectionCoroutine(attempt: Retry.Attempt<GeneralInformation>) {
    val generalInformation = this.fetchGeneralInfo(false)
    Log2.logger.log(LOG_TAG, generalInformation.toString())
    attempt.setResult(generalInformation)
}

/**
 * Fallback for getOrElse in waitForConnection; invoking it throws ApiException, so it can stand in
 * for a missing value of any type.
 */
private object NoGeneralInformationFailure : Function0<Nothing> {
    override operator fun invoke(): Nothing = throw ApiException("Didn't receive General Information")
}

private suspend fun GardariaQuanetroAPI.meterResumedCoroutine() {
    // Nothing to do when the meter resumes
}

/**
 * Called from start() once per incoming message, with the message received just before it.
 * Example: a managed ST followed by an unmanaged SM forwards SM as a managed copy. If that ST was
 * unmanaged, or there was no earlier message, SM is forwarded as it came.
 */
private suspend fun GardariaQuanetroAPI.startCoroutine(
    message: ManagedMessage<CommandException>,
    previousMessage: ManagedMessage<CommandException>?
) {
    // An unmanaged "SM" is dispatched as managed when the other message is a managed "ST"
    if (message.messageData.command != "SM" || message.isManaged || ((previousMessage?.messageData?.command) != "ST") || !(previousMessage?.isManaged ?: false)) {
        this.onQuanetroEvent(message)
        return
    }
    this.onQuanetroEvent(message.copy(isManaged = true))
}

/**
 * Forwards each value of the transport's connected flag to onConnectionStateChanged, which sets
 * isConnected. Collecting a StateFlow never completes, so this runs until its coroutine is
 * cancelled.
 */
private suspend fun GardariaQuanetroAPI.connectionListenerCoroutine() {
    this.connectionFlow().collect(object : FlowCollector<Boolean> {
        public override suspend fun emit(value: Boolean) = this@connectionListenerCoroutine.onConnectionStateChanged(value)
    })
}

/**
 * Incoming messages are handled, and the polling loop runs, only after start(); init() fills the
 * caches and fails when the printer reports power off. The private constructor takes an optional
 * EmptyShiftBehaviour; the public one passes null, which selects the default built on
 * GardariaEmptyShiftDelegate.
 */
class GardariaQuanetroAPI private constructor(
    private val settings: AppConfig,
    private val quanetroClient: PrinterChannel,
    private val gardariaShiftAPI: GardariaShiftAPI,
    overrideEmptyShiftBehaviour: EmptyShiftBehaviour?,
    private val scope: CoroutineScope,
) : TerminalApi() {

    private val shiftState = ShiftState(true)

    /**
     * Every cache loader below sends its commands through this wrapper rather than through
     * quanetroClient.
     */
    private val requestSender = QueuedQuanetroClient(quanetroClient)

    /**
     * The last non-null QuanetroInformation passed to storeResult. resetState clears it, and
     * countBreaks reads its driverID, falling back to 0 while it is null.
     */
    private var currentShift: QuanetroInformation? = null

    /**
     * A supplied override wins; otherwise the default is built on the Gardaria shift client and
     * this scope.
     */
    private val emptyShiftBehaviour = overrideEmptyShiftBehaviour ?: EmptyShiftBehaviour(GardariaEmptyShiftDelegate(gardariaShiftAPI), scope)

    /**
     * Price items for the current trip. clearExtras empties it when the meter turns for hire and
     * on resetState, and onMeterResumed only looks at whether it is empty.
     */
    private var extras: List<PriceItem> = emptyList()

    /**
     * With no replay and no buffer, emit suspends until every current collector has taken the
     * value, and a value emitted while nobody collects is lost. Trip and ShiftReport messages feed
     * it through emitAlarmStatus.
     */
    private val alarmStatusSource: MutableSharedFlow<Boolean> = MutableSharedFlow()

    /**
     * Each collector of observeConnection sees a value only when it differs from the one before,
     * so repeated alarm flags from frequent meter messages are dropped.
     */
    private val alarmStatus = alarmStatusSource.asSharedFlow().distinctUntilChanged()

    /**
     * One extra slot with DROP_OLDEST lets tryEmit in handleInternalQuanetroEvent succeed without
     * suspending. A slow collector of keyboardFlow misses older keys and gets the newest, and keys
     * pressed while nobody collects are discarded.
     */
    private val eventFlow = MutableSharedFlow<Key>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    val keyboardFlow = eventFlow.asSharedFlow()

    /**
     * Holds four flags: isStarted, isConnected, hasResponse and printerOnline.
     * startConnectionListeners sets all of them, updateConnection changes single flags, and
     * resetConnectionStatus restores the defaults. awaitConnectionReady waits here until
     * isConnected and hasResponse are both true.
     */
    private var connectionState = MutableStateFlow(ConnectionStatus())
    /**
     * Exposes the mutable flow under its read-only type; observeState returns a wrapped view of
     * the same state.
     */
    val statusFlow: StateFlow<ConnectionStatus> get() = connectionState

    /**
     * Its roofLightMode and extraLightMode decide in sendLightControl whether each light follows
     * meterState, follows activeTripRef or is left unset.
     */
    private var currentTariff = LightModes()

    /**
     * Holds the manual roof and extra light values that sendLightControl sends when a light's mode
     * is Manual.
     */
    private val activeTripRef = AtomicReference(RoofLightSettings())

    /**
     * The shift list last fetched by ensureUpdatedShiftList; it and lastRefreshTime are read and
     * written only under shiftListLock.
     */
    private var lastShiftList: app.messages.DataRecordSet? = null

    private var lastRefreshTime: Long = 0

    /**
     * Norway firmware has no transporter header, so the loader gives null there. Other firmware
     * reads the header per hardware model through getTransporterHeaderSweden, with up to three
     * tries.
     */
    private val cachedMeterSettings = CachedValue<TransporterHeader> {
        if (getFirmware().isNorway) {
            null
        } else {
            getTransporterHeaderSweden()
        }
    }

    // The id is read from the last identification response of the batch
    private val cachedLabel = CachedValue<String> {
        // Norway firmware sends only the company name command and decodes the last FileData as
        // text. Other firmware sends the startup commands and uses the string form of the last
        // FileData's upload response. With no FileData in the batch, the loaded value is null.
        if (getFirmware().isNorway) {
            val commands = mutableListOf(CommandCatalog.CompanyNameCommand())
            val identification = requestSender.queueMultiple(commands).responses
                .lastOrNull { it is FileData } as? FileData
            identification?.decodeText()
        } else {
            val commands = CommandCatalog.startupCommands().toMutableList()
            val identification = requestSender.queueMultiple(commands).responses
                .lastOrNull { it is FileData } as? FileData
            identification?.upload()?.response?.toString()
        }
    }

    private var meterState: TaxiState? = null

    /**
     * Loads the CRC header with the GcTc command. No response, more than one response, or an
     * answer of another type each end in ApiException, so this loader yields only a CrcHeader.
     */
    private val checksumsCache = CachedValue<CrcHeader> {
        val result = requestSender.queueMultiple(listOf(CommandCatalog.GcTcCommand()))
        val response = if (result.responses.isEmpty()) {
            null
        } else {
            if (result.responses.size > 1) {
                throw ApiException("Unexpected multiple responses from quanetro, only one expected.")
            }
            if (result.responses.size <= 0) {
                throw ApiException("Not enough responses from quanetro client, wanted index 0 but size is only ${result.responses.size}")
            }
            val response = result.responses[0]
            if (response !is CrcHeader) {
                throw ApiException("Response is of wrong type ${response.javaClass.kotlin.simpleName}, expected ${CrcHeader::class.simpleName}.")
            }
            response
        }
        response ?: throw ApiException("No response from quanetro client")
    }

    /**
     * General information from the receipt group command, with a cacheTime of 10000 against the
     * 1000 given to the meter caches. It backs getFirmware, buildPriceSettings and
     * fetchGeneralInfo, and onGeneralInfo overwrites it with each pushed GeneralInformation
     * message.
     */
    private var cachedDeviceInfo = CachedValue<GeneralInformation>(cacheTime = 10000) {
        val result = requestSender.queueMultiple(listOf(CardCommands.ReceiptGroupCommand()))
        val response = if (result.responses.isEmpty()) {
            null
        } else {
            if (result.responses.size > 1) {
                throw ApiException("Unexpected multiple responses from quanetro, only one expected.")
            }
            if (result.responses.size <= 0) {
                throw ApiException("Not enough responses from quanetro client, wanted index 0 but size is only ${result.responses.size}")
            }
            val response = result.responses[0]
            if (response !is GeneralInformation) {
                throw ApiException("Response is of wrong type ${response.javaClass.kotlin.simpleName}, expected ${GeneralInformation::class.simpleName}.")
            }
            response
        }
        response ?: throw ApiException("No response from quanetro client")
    }

    /**
     * Trip read with the block read command, cacheTime 1000. Pushed Trip messages overwrite it in
     * handleInternalQuanetroEvent, and on non-Norway firmware the polling loop reloads it each
     * cycle in Simple and Detailed mode. getMeter and getMeterDetails read it.
     */
    private val meterCache = CachedValue<app.messages.Trip>(cacheTime = 1000) {
        val result = requestSender.queueMultiple(listOf(CardCommands.ReadBlockCommand()))
        val response = if (result.responses.isEmpty()) {
            null
        } else {
            if (result.responses.size > 1) {
                throw ApiException("Unexpected multiple responses from quanetro, only one expected.")
            }
            if (result.responses.size <= 0) {
                throw ApiException("Not enough responses from quanetro client, wanted index 0 but size is only ${result.responses.size}")
            }
            val response = result.responses[0]
            if (response !is Trip) {
                throw ApiException("Response is of wrong type ${response.javaClass.kotlin.simpleName}, expected ${Trip::class.simpleName}.")
            }
            response
        }
        response ?: throw ApiException("No response from quanetro client")
    }

    private var cachedEmptiedShifts: EmptiedShifts? = null

    /**
     * ShiftReport read with the serial read command, cacheTime 1000. Pushed ShiftReport messages
     * overwrite it, and it is polled only in Detailed mode. getMeterDetails takes most of its
     * fields from here.
     */
    private val cachedTariff = CachedValue<ShiftReport>(cacheTime = 1000) {
        val result = requestSender.queueMultiple(listOf(CardCommands.ReadSerialCommand()))
        val response = if (result.responses.isEmpty()) {
            null
        } else {
            if (result.responses.size > 1) {
                throw ApiException("Unexpected multiple responses from quanetro, only one expected.")
            }
            if (result.responses.size <= 0) {
                throw ApiException("Not enough responses from quanetro client, wanted index 0 but size is only ${result.responses.size}")
            }
            val response = result.responses[0]
            if (response !is ShiftReport) {
                throw ApiException("Response is of wrong type ${response.javaClass.kotlin.simpleName}, expected ${ShiftReport::class.simpleName}.")
            }
            response
        }
        response ?: throw ApiException("No response from quanetro client")
    }

    /**
     * ExtendedSettings from the AsAr command. On Norway firmware getMeter builds the whole meter
     * from it and balanceCache, and the polling loop refreshes it once its age reaches 10000.
     */
    private val alarmEventLog = CachedValue<ExtendedSettings>(cacheTime = 1000) {
        val result = requestSender.queueMultiple(listOf(AsArCommand()))
        val response = if (result.responses.isEmpty()) {
            null
        } else {
            if (result.responses.size > 1) {
                throw ApiException("Unexpected multiple responses from quanetro, only one expected.")
            }
            if (result.responses.size <= 0) {
                throw ApiException("Not enough responses from quanetro client, wanted index 0 but size is only ${result.responses.size}")
            }
            val response = result.responses[0]
            if (response !is ExtendedSettings) {
                throw ApiException("Response is of wrong type ${response.javaClass.kotlin.simpleName}, expected ${ExtendedSettings::class.simpleName}.")
            }
            response
        }
        response ?: throw ApiException("No response from quanetro client")
    }

    /**
     * Time of the last emptied-flags fetch. It and cachedEmptiedShifts are read and written only
     * under emptiedShiftsLock.
     */
    private var lastFetchTime: Long = 0L

    /**
     * TripAmounts from the Norway N1 command, read only on Norway paths. createExtraRequest adds
     * its fixedAmount to the extras, getMeter reads its earnings, VAT and extras, and createTrip
     * refreshes it after a Norway trip starts.
     */
    private val balanceCache = CachedValue<TripAmounts> {
        val result = requestSender.queueMultiple(listOf(TripField.NorwayN1Command()))
        val response = if (result.responses.isEmpty()) {
            null
        } else {
            if (result.responses.size > 1) {
                throw ApiException("Unexpected multiple responses from quanetro, only one expected.")
            }
            if (result.responses.size <= 0) {
                throw ApiException("Not enough responses from quanetro client, wanted index 0 but size is only ${result.responses.size}")
            }
            val response = result.responses[0]
            if (response !is TripAmounts) {
                throw ApiException("Response is of wrong type ${response.javaClass.kotlin.simpleName}, expected ${TripAmounts::class.simpleName}.")
            }
            response
        }
        response ?: throw ApiException("No response from quanetro client")
    }

    /**
     * TripDetail from the tariff read command. Its tripNumber plus one is the pending count and
     * the trip number in getMeterDetails; init and reFetchCaches load it only when the firmware
     * supports trip details.
     */
    private val vehicleCache = CachedValue<TripDetail> {
        val result = requestSender.queueMultiple(listOf(CardCommands.ReadTariffCommand()))
        val response = if (result.responses.isEmpty()) {
            null
        } else {
            if (result.responses.size > 1) {
                throw ApiException("Unexpected multiple responses from quanetro, only one expected.")
            }
            if (result.responses.size <= 0) {
                throw ApiException("Not enough responses from quanetro client, wanted index 0 but size is only ${result.responses.size}")
            }
            val response = result.responses[0]
            if (response !is TripDetail) {
                throw ApiException("Response is of wrong type ${response.javaClass.kotlin.simpleName}, expected ${TripDetail::class.simpleName}.")
            }
            response
        }
        response ?: throw ApiException("No response from quanetro client")
    }

    private val lastCompletedTripExCache = CachedValue<ReservedRecordH> {
        val result = requestSender.queueMultiple(listOf(CardCommands.VersionCommand()))
        val response = if (result.responses.isEmpty()) {
            null
        } else {
            if (result.responses.size > 1) {
                throw ApiException("Unexpected multiple responses from quanetro, only one expected.")
            }
            if (result.responses.size <= 0) {
                throw ApiException("Not enough responses from quanetro client, wanted index 0 but size is only ${result.responses.size}")
            }
            val response = result.responses[0]
            if (response !is ReservedRecordH) {
                throw ApiException("Response is of wrong type ${response.javaClass.kotlin.simpleName}, expected ${ReservedRecordH::class.simpleName}.")
            }
            response
        }
        response ?: throw ApiException("No response from quanetro client")
    }

    // An empty answer means no shift is open
    private val openShiftCache = CachedValue<OpenedShiftDetails> {
        // getSummary turns a null here into no summary; more than one response, or a wrong type,
        // still throws.
        val result = requestSender.queueMultiple(listOf(CardCommands.IdCommand()))
        if (result.responses.isEmpty()) {
            null
        } else {
            if (result.responses.size > 1) {
                throw ApiException("Unexpected multiple responses from quanetro, only one expected.")
            }
            if (result.responses.size <= 0) {
                throw ApiException("Not enough responses from quanetro client, wanted index 0 but size is only ${result.responses.size}")
            }
            val response = result.responses[0]
            if (response !is OpenedShiftDetails) {
                throw ApiException("Response is of wrong type ${response.javaClass.kotlin.simpleName}, expected ${OpenedShiftDetails::class.simpleName}.")
            }
            response
        }
    }

    /**
     * Starts at null and is set by publishResult. Collectors of informationFlow receive each new
     * QuanetroInformation, with equal consecutive values merged as a StateFlow does.
     */
    private var pendingPriceFlow: MutableStateFlow<QuanetroInformation?> = MutableStateFlow(null)

    val informationFlow = pendingPriceFlow.asStateFlow()

    /**
     * Serialises ensureUpdatedEmptiedShifts, so overlapping callers send the emptied-flags command
     * one after another. A caller that waited can reuse the value just stored while it is still
     * fresh.
     */
    private val emptiedShiftsLock = Mutex()

    private val shiftListLock = Mutex()

    /**
     * Runs for each real change of meterState, after awaiting a ready connection, which can hold
     * it until the status shows connected and answered. Example: Stopped to Hired calls
     * onMeterResumed, any change ending in ForHire clears the extras, and Hired to Stopped does
     * neither.
     */
    private suspend fun  onMeterStateChanged(prevMeterState: TaxiState, newMeterState: TaxiState) {
        awaitConnectionReady()
        if (prevMeterState.isStopped && newMeterState.isHired) {
            onMeterResumed()
        }
        if (!newMeterState.isForHire) {
            return
        }
        clearExtras()
    }

    private suspend fun  onShiftChanged(shiftDetails: ShiftDetails) {
    }

    /**
     * Internal bookkeeping runs first, even for messages that map to no event. An ApiException
     * while mapping, such as a failed read inside getMeter, is logged and the event is dropped
     * rather than thrown into the consumer coroutine.
     */
    internal suspend fun  onQuanetroEvent(quanetroEvent: ManagedMessage<CommandException>) {
        handleInternalQuanetroEvent(quanetroEvent)
        val eventName = quanetroEvent.messageData::class.simpleName
        var event: Event2<Any>
        try {
            event = mapToEvent(quanetroEvent) ?: run {
                Log2.getLogger().debug("GardariaQuanetroAPI",
                    "Quanetro event: $eventName ignored, no event mapping.")
                return
            }
            if (eventName != "MeterStatusExtended") {
                Log2.getLogger().debug("GardariaQuanetroAPI",
                    "Quanetro event: $eventName mapped to event: ${event.obj!!::class.simpleName}")
            }
        } catch (e: ApiException) {
            Log2.getLogger().error("GardariaQuanetroAPI",
                "Error map to event for response with command: ${quanetroEvent.messageData.command}")
            return
        }
        publishEvent(event)
    }

    /**
     * A null value leaves both the stored shift and informationFlow untouched.
     */
    private fun  storeResult(value: QuanetroInformation?) {
        if (value == null) {
            return
        }
        currentShift = value
        publishResult(value)
    }

    /**
     * Marks all four status flags true at once, then starts two coroutines in scope: the polling
     * loop and the connection listener. The loop below repeats while its coroutine is active.
     */
    private fun  startConnectionListeners() {
        connectionState.update {
            ConnectionStatus(true, true, true, true)
        }
        // Poll the quanetro periodically while the scope is active
        scope.launch {
            // Each cycle first waits settings.timeoutMillis, then chooses what to read. While
            // isStartedNotReady holds, it reads only the general information; otherwise it reads
            // the Norway alarm data or the trip caches for the configured TariffMode. Only
            // ApiException is caught: it marks the printer offline, is logged, and the loop goes
            // on to its next wait.
            while (isActive) {
                try {
                    delay(settings.timeoutMillis)
                    if (connectionState.value.isStartedNotReady()) {
                        cachedDeviceInfo.load()
                    } else {
                        val isNorwayFirmware = getFirmware().isNorway
                        when {
                            isNorwayFirmware -> {
                                // Refresh at most every ten seconds
                                if (alarmEventLog.ageMillis >= 1000 * 10) {
                                    alarmEventLog.get(false)
                                }
                            }
                            else -> {
                                when (settings.endpoints) {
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
                    // Reaching here means this cycle's reads answered, so the printer counts as
                    // online. A printer status query follows only while isStartedWithoutPrinter
                    // holds.
                    updateConnection(printerOnline = true)
                    if (connectionState.value.isStartedWithoutPrinter()) {
                        getPrinterStatus()
                    }
                } catch (e: ApiException) {
                    updateConnection(printerOnline = false)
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

  companion object {
    private const val TAG = "GardariaQuanetroAPI"
  }

  private var lastUpdateMillis: Long = 0L

  private val requestHandler = QuanetroCallbacks()

  /**
   * Supplies receipt labels to PaymentHelper through QuanetroCallbacks.fetchCompanyDetails.
   */
  private suspend fun fetchMeterState(): ReceiptLabels = getLocalization()

  private fun publishResult(value: QuanetroInformation) {
    pendingPriceFlow.update { value }
  }

  /**
   * Each null argument keeps the current flag, and isStarted is always copied. A status that is
   * not connected also loses hasResponse. Example: from connected with a response, hwResponse =
   * false gives isConnected false and hasResponse false, and awaitConnectionReady callers wait
   * until a later update makes both true.
   */
  private suspend fun updateConnection(
    hwResponse: Boolean? = null,
    connectionResponse: Boolean? = null,
    printerOnline: Boolean? = null
  ) {
    connectionState.update {
      ConnectionStatus(
        isStarted = it.isStarted,
        isConnected = hwResponse ?: it.isConnected,
        hasResponse = connectionResponse ?: it.hasResponse,
        printerOnline = printerOnline ?: it.printerOnline
      ).let {
        // update we are offline when we have no connection
        if (!it.isConnected) it.copy(hasResponse = false)
        else it
      }
    }
  }

  /**
   * Builds one light control command. In Sdk mode each light follows meterState: the roof light is
   * on only for ForHire and left unset for SpecialFunction and Idle. The extra light is on for
   * Hired, Stopped and SpecialFunction, and for ForHire when countBreaks() is non-zero. Manual
   * mode takes activeTripRef's values, any other mode sends null, and the command is sent without
   * awaiting an answer.
   */
  private suspend fun sendLightControl() {
    val state = activeTripRef.get()

    val topLightState = when (currentTariff.roofLightMode) {
      LightMode.Sdk -> when (meterState) {
        null -> false
        TaxiState.ForHire -> true
        TaxiState.Hired -> false
        TaxiState.Stopped -> false
        TaxiState.SpecialFunction -> null
        TaxiState.Idle -> null
      }

      LightMode.Manual -> state.roofLight
      else -> null
    }

    val topRightState = when (currentTariff.extraLightMode) {
      LightMode.Sdk -> {
        when (meterState) {
          null -> false
          TaxiState.ForHire -> countBreaks() != 0
          TaxiState.Hired -> true
          TaxiState.Stopped -> true
          TaxiState.SpecialFunction -> true
          TaxiState.Idle -> false
        }
      }

      LightMode.Manual -> state.extraRoofLight
      else -> null
    }

    requestSender.queueNoResponse(
      LightControlCommand(
        RoofLightSettings(
          topLightState,
          topRightState
        )
      )
    )
  }

  /**
   * Runs attempts through Retry.upTo(3), each limited to 10000 ms by withTimeout, to read general
   * information past the cache. Without a result it logs and returns, leaving state unchanged;
   * otherwise the information is passed to onGeneralInfo.
   */
  private suspend fun waitForConnection() {

    val result = Retry.upTo<GeneralInformation>(3) {
      Log2.get().debug(TAG, "Waiting for connection... ${count}/${maxTimes} ")
      withTimeout(10000L) {
        waitForConnectionCoroutine(this@upTo)
      }
    }

    if (!result.hasResult) {
      Log2.get().debug(TAG, "Got connection error. Message will be empty")
      return
    }
    val response: GeneralInformation = result.getOrElse(NoGeneralInformationFailure)

    onGeneralInfo(response)
  }

  /**
   * Sums the extra prices, adds the cached fixed amount on Norway firmware, and sends the total as
   * extra index 5 in meter units. The limit check uses the whole-unit part of the total, so
   * 99999.99 passes and 100000 throws. Example: extras of 30.00 and 20.50 with Cents digits give
   * 50.50, sent as 5050.
   */
  private suspend fun createExtraRequest(extras: List<PriceItem>): PrinterRequest {
    var totalTip = extras.fold(Money.zero()) { sum, extra -> sum + extra.price }
    val currency = getFirmware()

    if (currency.isNorway) {
      val tripamounts = balanceCache.get()
      totalTip += formatAmount(
        tripamounts.fixedAmount, buildPriceSettings()
      )
    }

    if (totalTip.amount.toInt() > 99999) {
      throw ApiException("Total extras is too big, max is 99999")
    }

    return ExtraAmountCommand(
      amount = totalTip.toPriceResult(),
      extraIndex = 5
    )
  }

  /**
   * Sends one batch: a tip amount only when the tip is above zero, then the extras, a card command
   * chosen by receipt type, an OP key press whose answer is optional, and the tariff read. The
   * batch must yield exactly one response in total, a TripDetail, which becomes the returned trip
   * using the cached decimal digits.
   */
  private suspend fun endTripNor(payment: Receipt): quanetro.Trip {
    val batch = ArrayList<PrinterRequest>()

    if (payment.tip.amount > BigDecimal.ZERO) {
      batch += TaxiAmountCommand(payment.tip.toPriceResult())
    }

    batch += createExtraRequest(payment.extras)

    // Each receipt type maps to a fixed card number with the same second argument; for a card
    // receipt, every X in the card number is replaced by 1 first.
    when (payment) {
      is Receipt.CashReceipt -> {
        batch += CardCommands.createCardCommand("00000000000000000000", "0000")
      }

      is Receipt.CreditCardReceipt -> {
        batch += CardCommands.createCardCommand(payment.cardNumber.replace('X', '1'), "0000")
      }

      is Receipt.PrepaidBadgeReceipt -> {
        batch += CardCommands.createCardCommand("2222222222220000", "0000")
      }

      else -> {
        batch += CardCommands.createCardCommand("3333333333330000", "0000")
      }
    }

    batch += KeyPressCommand(Key.packWithoutFlag(Key.OP), optionalResponse = true)
    batch += ReadTariffCommand()

    val msg = requestSender.queueMultiple(batch)

    val response = msg.responses

    val message = if (response.isEmpty()) {
      null
    } else {
      if (response.size > 1) {
        throw ApiException("Unexpected multiple responses from quanetro, only one expected.")
      }

      if (response.size <= 0) {
        throw ApiException("Not enough responses from quanetro client, wanted index 0 but size is only ${response.size}")
      }

      val first = response[0]

      if (first !is TripDetail) {
        throw ApiException("Response is of wrong type ${first::class.simpleName}, expected ${TripDetail::class.simpleName}.")
      }

      first
    }

    if (message == null) {
      throw ApiException("No response from quanetro client")
    }

    return quanetro.Trip.create(message, buildPriceSettings())
  }

	/**
	 * Presses K4 and adds PaymentHelper's print and set-payment requests for the receipt. It then
	 * presses OP twice for card receipts and once otherwise, each OP press with an optional
	 * answer, and ends with the tariff read and SR. As in endTripNor, the whole batch must yield
	 * exactly one TripDetail.
	 */
	private suspend fun endTripSweden(
		payment: Receipt
	): quanetro.Trip {

		val queue = mutableListOf<PrinterRequest>()

		queue += CardCommands.KeyPressCommand(
			key = Key.packWithoutFlag(Key.K4)
		)

		queue += meterClient.createPrintWithPaymentRequests(payment)

		// Build requests
		queue
			.addAll(
				meterClient.createSetPaymentRequests(payment)
			)

		if (payment is Receipt.CreditCardReceipt) {
			queue += CardCommands.KeyPressCommand(
				key = Key.packWithoutFlag(Key.OP),
				optionalResponse = true,
			)
		}

		queue += CardCommands.KeyPressCommand(
			key = Key.packWithoutFlag(Key.OP),
			optionalResponse = true,
		)

		queue += CardCommands.ReadTariffCommand()
		queue += CardCommands.SrCommand()

		val response =
			requestSender.queueMultiple(queue)

		// Exactly one response of the expected type is accepted
		val responses = response.responses
		val result = if (responses.isEmpty()) {
			null
		} else {
			if (responses.size > 1) {
				throw ApiException("Unexpected multiple responses from quanetro, only one expected.")
			}
			if (responses.size <= 0) {
				throw ApiException(
					"Not enough responses from quanetro client, wanted index 0 but size is only " + responses.size
				)
			}
			val first = responses[0]
			if (first !is TripDetail) {
				throw ApiException(
					"Response is of wrong type " + first::class.simpleName + ", expected " +
						TripDetail::class.simpleName + "."
				)
			}
			first
		}

		val details =
			result ?: throw ApiException("No response from quanetro client")

		return quanetro.Trip.create(
			details,
			buildPriceSettings()
		)
	}

	/**
	 * Returns the cached flags when the last fetch is at most freshDurationMs old; otherwise it
	 * fetches them and restarts the window. Example: freshDurationMs 0, as getShiftIds passes,
	 * reuses the value only within the same millisecond, while 20000 would reuse a value fetched
	 * 15000 ms ago.
	 */
	private suspend fun ensureUpdatedEmptiedShifts(
		freshDurationMs: Long
	): EmptiedShifts {

		return emptiedShiftsLock.withLock {

			val now = System.currentTimeMillis()

			// The initial lastFetchTime of 0 never serves a value by itself, because cachedEmptiedShifts
			// is still null until the first fetch.
			if (now - lastFetchTime <= freshDurationMs &&
				cachedEmptiedShifts != null
			) {
				return@withLock cachedEmptiedShifts!!
			}

			val response =
				requestSender.queueMultiple(
					listOf(EmptiedFlagsCommand())
				)

			// Exactly one response of the expected type is accepted
			val responses = response.responses
			val result = if (responses.isEmpty()) {
				null
			} else {
				if (responses.size > 1) {
					throw ApiException("Unexpected multiple responses from quanetro, only one expected.")
				}
				if (responses.size <= 0) {
					throw ApiException(
						"Not enough responses from quanetro client, wanted index 0 but size is only " + responses.size
					)
				}
				val first = responses[0]
				if (first !is EmptiedShifts) {
					throw ApiException(
						"Response is of wrong type " + first::class.simpleName + ", expected " +
							EmptiedShifts::class.simpleName + "."
					)
				}
				first
			}

			val emptiedShifts =
				result ?: throw ApiException("No response from quanetro client")

			cachedEmptiedShifts = emptiedShifts
			// The window starts when the answer arrived, not when the request was sent.
			lastFetchTime = System.currentTimeMillis()
			println("Refreshed")

			emptiedShifts
		}
	}

	/**
	 * Same freshness rule as ensureUpdatedEmptiedShifts, but guarded by shiftListLock. That way a
	 * shift-list refresh and an emptied-flags refresh never wait on each other.
	 */
	private suspend fun ensureUpdatedShiftList(
		freshDurationMs: Long
	): DataRecordSet {

		return shiftListLock.withLock {

			val now = System.currentTimeMillis()

			// getEmptyShifts and isShiftEmpty pass 20000, so a list fetched 15000 ms ago is reused
			// and one fetched 25000 ms ago is read again.
			if (now - lastRefreshTime <= freshDurationMs &&
				lastShiftList != null
			) {
				return@withLock lastShiftList!!
			}

			val response =
				requestSender.queueMultiple(
					listOf(ShiftNumbersCommand())
				)

			// Exactly one response of the expected type is accepted
			val responses = response.responses
			val result = if (responses.isEmpty()) {
				null
			} else {
				if (responses.size > 1) {
					throw ApiException("Unexpected multiple responses from quanetro, only one expected.")
				}
				if (responses.size <= 0) {
					throw ApiException(
						"Not enough responses from quanetro client, wanted index 0 but size is only " + responses.size
					)
				}
				val first = responses[0]
				if (first !is DataRecordSet) {
					throw ApiException(
						"Response is of wrong type " + first::class.simpleName + ", expected " +
							DataRecordSet::class.simpleName + "."
					)
				}
				first
			}

			val shiftList =
				result ?: throw ApiException("No response from quanetro client")

			lastShiftList = shiftList
			lastRefreshTime = System.currentTimeMillis()

			shiftList
		}
	}

	private suspend fun fetchSettings(useCache: Boolean = true): GeneralInformation {
		return cachedDeviceInfo.get(useCache)
	}

	private suspend fun getLocalization(): ReceiptLabels {
		return when (getFirmware().country) {
			Country.Sweden -> ReceiptLabels.SwedishReceiptLabels
			else -> ReceiptLabels.SwedishReceiptLabels
		}
	}

	/**
	 * Reads the meter state straight from the meter with the read meter command, bypassing every
	 * cache; the single answer must be a StatusRequest.
	 */
	private suspend fun getMeterStatus(): TaxiState {
		val response = requestSender
			.queueMultiple(
				listOf(
					CardCommands.ReadMeterCommand()
				)
			)

		// Exactly one response of the expected type is accepted
		val responses = response.responses
		val result = if (responses.isEmpty()) {
			null
		} else {
			if (responses.size > 1) {
				throw ApiException("Unexpected multiple responses from quanetro, only one expected.")
			}
			if (responses.size <= 0) {
				throw ApiException(
					"Not enough responses from quanetro client, wanted index 0 but size is only " + responses.size
				)
			}
			val first = responses[0]
			if (first !is StatusRequest) {
				throw ApiException(
					"Response is of wrong type " + first::class.simpleName + ", expected " +
						StatusRequest::class.simpleName + "."
				)
			}
			first
		}

		return (result ?: throw ApiException("No response from quanetro client"))
			.status
	}

	/**
	 * This is not a suspending call, so it reads whatever general information is already held and
	 * falls back to Cents when there is none.
	 */
	private fun buildPriceSettings(): DecimalDigits {
		return cachedDeviceInfo
			.value
			?.moneyDecimalDigits
			?: DecimalDigits.Cents
	}

    /**
     * Runs before event mapping for every incoming message. Pushed meter answers are written into
     * their caches' values, and GeneralInformation, StatusRequest, Trip and ShiftReport also drive
     * the meter state. Types not listed are ignored here.
     */
    private suspend fun handleInternalQuanetroEvent(quanetroEvent: ManagedMessage<CommandException>) {
        when (val messageData = quanetroEvent.messageData) {
            is GeneralInformation -> {
                onMeterState(messageData.meterStatus)
                onGeneralInfo(messageData)
            }
            is StatusRequest -> {
                onMeterState(messageData.status)
            }
            is app.messages.Trip -> {
                meterCache.value = messageData
                onMeterState(messageData.meterStatus)
                emitAlarmStatus(messageData.file.isActive)
            }
            is ShiftReport -> {
                cachedTariff.value = messageData
                onMeterState(messageData.meterStatus)
                emitAlarmStatus(messageData.file.isActive)
            }
            is TripAmounts -> balanceCache.value = messageData
            is ExtendedSettings -> alarmEventLog.value = messageData
            is TransporterHeader -> cachedMeterSettings.value = messageData
            is ShiftDetails -> onShiftChanged(messageData)
            is KeyRecord -> eventFlow.tryEmit(messageData.key)
            is StatusFlags -> {
                // A set bit 1 marks the printer offline and a clear bit 1 marks it online;
                // updateConnection is called only when the flag would change.
                if (messageData.hasBit1()) {
                    if (connectionState.value.printerOnline)
                        updateConnection(printerOnline = false)
                } else {
                    if (!connectionState.value.printerOnline)
                        updateConnection(printerOnline = true)
                }
            }
        }
    }

    /**
     * Only these message types become events. Trip messages produce a plain meter in every mode
     * except Detailed, and ShiftReport messages produce a detailed meter only in Detailed, so each
     * mode has one meter event source. ExtendedSettings produce a meter with getMeter's defaults,
     * and a thrown ApiException is handled in onQuanetroEvent.
     */
    private suspend fun mapToEvent(quanetroEvent: ManagedMessage<CommandException>): Event2<Any>? {
        val payload: Any? = when (val messageData = quanetroEvent.messageData) {
            is OpenedShiftDetails -> messageData.toShiftDetails
            is ShiftDetails -> messageData.toRecord()
            //=== meter updates ===//
            is StatusRequest -> null
            is app.messages.Trip -> {
                if (settings.endpoints == TariffMode.Detailed) null else getMeter(detailed = false)
            }
            is ShiftReport -> {
                if (settings.endpoints != TariffMode.Detailed) null else getMeter(detailed = true)
            }
            is ExtendedSettings -> getMeter()
            else -> null
        }
        if (payload == null) {
            return null
        }
        // The event carries the payload, the managed flag, which startCoroutine may have set, and
        // the message's index.
        return Event2(payload, quanetroEvent.isManaged, quanetroEvent.messageData.index)
    }

    /**
     * Converts an amount into the meter's integer units for the cached decimal digits. Example: 42
     * gives 42 with None, 4200 with Cents and 42000 with Mills; the rounding to scale happens
     * before the decimal point is moved.
     */
    private fun Money.toPriceResult(): UnsignedInt {
        val money = this
        val priceDouble = when (buildPriceSettings()) {
            DecimalDigits.None -> money.roundToScale(0).amount
            DecimalDigits.Cents -> money.roundToScale(2).amount.movePointRight(2)
            DecimalDigits.Mills -> money.roundToScale(3).amount.movePointRight(3)
        }
        return UnsignedInt(priceDouble.toInt())
    }

    private suspend fun emitAlarmStatus(alarmStatusActive: Boolean) {
        alarmStatusSource.emit(alarmStatusActive)
    }

    /**
     * The cached information is replaced first, so buildPriceSettings already uses the new digits.
     * A different vehicleID refreshes the transporter header and meter id; when nothing was cached
     * before, the comparison is against null. The information is then rebuilt and published. If
     * countBreaks() differs from the new driverID, the handling coroutine waits until the
     * connection is ready.
     */
    private suspend fun onGeneralInfo(messageData: GeneralInformation) {
        var changedVehicle = cachedDeviceInfo.value
        cachedDeviceInfo.value = messageData
        if (changedVehicle?.vehicleID != messageData.vehicleID) {
            onVehicleChanged()
        }
        var info = getQuanetroInformation()
        storeResult(info)
        val breaksCount = countBreaks()
        val driverChanged = breaksCount != messageData.driverID.toInt()
        if (driverChanged)
            awaitConnectionReady()
    }

    private suspend fun clearExtras() {
        extras = listOf()
    }

    private suspend fun onMeterResumed() {
        val deviceInfo = getFirmware()
        val pending = deviceInfo.isPending
        if (pending) {
            if (extras.isNotEmpty())
                scope.launch { meterResumedCoroutine() }
        }
    }

    /**
     * Acts only on a change. The first state seen is passed as both old and new, so it can clear
     * the extras when it is ForHire but never counts as a resume. Example: null, then Stopped,
     * then Hired calls onMeterResumed once, on the second change.
     */
    private suspend fun onMeterState(meterState2: TaxiState) {
        val oldState = meterState
        if (oldState != meterState2) {
            Log2.logger.debug("GardariaQuanetroAPI", "OnMeterState(${oldState} -> ${meterState2})")
            meterState = meterState2
            onMeterStateChanged(oldState ?: meterState2, meterState2)
        }
    }

    /**
     * decimalDigitCount reads only the value held here and gives 0 when none is held.
     */
    private var decimalDigitsCache: CachedValue<DecimalDigits> = CachedValue { fetchSettings().moneyDecimalDigits }

    /**
     * Refreshes the meter id, general information, checksums and transporter header in that order,
     * then the last trip detail when the firmware supports it. The firmware check comes after the
     * general information refresh, and the rebuilt QuanetroInformation is published last.
     */
    suspend fun reFetchCaches() {
        cachedLabel.refresh()
        cachedDeviceInfo.refresh()
        checksumsCache.refresh()
        cachedMeterSettings.refresh()
        if (getFirmware().supportsTripDetails()) {
            vehicleCache.refresh()
        }
        storeResult(getQuanetroInformation())
    }

    /**
     * Starts the message consumer, then the polling loop and connection listener. Each message is
     * handled in its own coroutine, so a slow handler does not stall reading. The previous message
     * is captured before the next iteration for the SM and ST rule in startCoroutine. The consumer
     * ends with a log line when the message source runs out.
     */
    fun start() {
        Log2.get().info("GardariaQuanetroAPI", "Start Quanetro")
        scope.launch {
            try {
                Log2.get().info("GardariaQuanetroAPI", "Quanetro event consumer worker started")
                var previous: ManagedMessage<CommandException>? = null
                for (message in quanetroClient.messages) {
                    // Exception responses are only logged here; they are still passed on to
                    // handleQuanetroEvent like any other message.
                    if (message.messageData is ExceptionCommand) {
                        Log2.get().info(
                            "GardariaQuanetroApi",
                            "Exception on command " + message.messageData.command + " - " +
                                message.messageData.exception.message + "\n" +
                                message.messageData.exception.stackTraceToString()
                        )
                    }
                    val previousMessage = previous
                    scope.launch {
                        startCoroutine(message, previousMessage)
                    }
                    previous = message
                }
                Log2.get().info("GardariaQuanetroAPI", "Stopping quanetro event listener...")
            } catch (e: CancellationException) {
                Log2.get().debug("GardariaQuanetroAPI", "Quanetro event consumer worker cancelled")
            } catch (e: Exception) {
                Log2.get().error("GardariaQuanetroAPI", "Error quanetro event listener: $e.")
            }
        }
        startConnectionListeners()
    }

    /**
     * Restores the default ConnectionStatus values; resetState calls this.
     */
    fun resetConnectionStatus() {
        connectionState.update { ConnectionStatus() }
    }

    /**
     * Both keys are packed into a single key press command and sent in one batch.
     */
    suspend fun pressK2AndK4() {
        requestSender.queueMultiple(listOf(CardCommands.KeyPressCommand(Key.packWithoutFlag(Key.K2, Key.K4))))
    }

    /**
     * Reads the live status first; for a stopped meter, the tariff change is wrapped in a K4 press
     * before and an OP press after. A fixed-price tariff needs a price, sent as a fare flag
     * followed by the tariff change with amount 0; a rolling tariff must come without one.
     * Example: a stopped meter with fixed price 25.00 in Cents sends K4, a fare flag for 2500, the
     * tariff change, OP and a block read, whose single Trip becomes the result.
     */
    override suspend fun calculatePrice(
        tariff: Tariff2,
        fixedPrice: Money?
    ): Meter {
        val commands: MutableList<PrinterRequest> = mutableListOf()
        val state = getMeterStatus()
        if (state.isStopped) {
            commands.add(CardCommands.KeyPressCommand(Key.packWithoutFlag(Key.K4)))
        }
        if (tariff.isFixedPrice) {
            if (fixedPrice == null) {
                throw ApiException("Fixed price tariff without fixed price provided not allowed")
            } else {
                val price = fixedPrice.toPriceResult()
                commands.add(CardCommands.FareFlagCommand(price.toString()))
                commands.add(CardCommands.TariffChangeCommand(tariff.normalizedValue(), UnsignedInt(0)))
            }
        } else {
            if (fixedPrice != null) {
                throw ApiException("Rolling tariff with fixed price provided not allowed")
            } else {
                commands.add(CardCommands.TariffChangeCommand(tariff.normalizedValue(), UnsignedInt(0)))
            }
        }
        if (state.isStopped) {
            commands.add(CardCommands.KeyPressCommand(Key.packWithoutFlag(Key.OP)))
        }

        commands.add(CardCommands.ReadBlockCommand())
        val response = requestSender.queueMultiple(commands)
        val trip: Trip? = if (response.responses.isEmpty()) {
            null
        } else {
            if (response.responses.size > 1) {
                throw ApiException("Unexpected multiple responses from quanetro, only one expected.")
            }
            if (response.responses.size <= 0) {
                throw ApiException(
                    "Not enough responses from quanetro client, wanted index 0 but size is only " +
                        response.responses.size
                )
            }
            val first = response.responses[0]
            if (first !is Trip) {
                throw ApiException(
                    "Response is of wrong type ${first::class.simpleName}, expected ${Trip::class.simpleName}."
                )
            }
            first
        }
        if (trip == null) {
            throw ApiException("No response from quanetro client")
        }
        return trip.toTripRecord(buildPriceSettings())
    }

    /**
     * A read-only view; casting it back cannot change connectionState.
     */
    fun observeState(): StateFlow<ConnectionStatus> {
        return connectionState.asStateFlow()
    }

    /**
     * Adds the extended shift command with the break minutes only when the firmware supports
     * extended shifts, followed by card status, receipt group and settings reads. The last
     * ShiftDetails among the responses is returned, other responses are ignored, and none at all
     * throws.
     */
    override suspend fun startBreak(breakTimeMinutes: Int): Timestamped {
        val commands: MutableList<PrinterRequest> = mutableListOf()
        if (getFirmware().supportsExtendedShifts()) {
            commands.add(ExtendedShiftCommand(breakTimeInMinutes = breakTimeMinutes.toUnsignedShort(), expenses = UnsignedInt(0)))
        }
        commands.add(CardCommands.CardStatusCommand())
        commands.add(CardCommands.ReceiptGroupCommand())
        commands.add(CardCommands.ReadSettingsCommand())
        val queued = requestSender.queueMultiple(commands)
        val shiftResult = queued.responses.lastOrNull { it is ShiftDetails } as? ShiftDetails
        if (shiftResult == null) {
            throw ApiException("Failed to retrieve shift.")
        }
        return shiftResult.toRecord()
    }

    fun decimalDigitCount(): Int {
        return decimalDigitsCache.value?.digits?.toInt() ?: 0
    }

    /**
     * Returns the flow from EmptyShiftBehaviour that matches whether the firmware keeps a shift
     * list.
     */
    override suspend fun observeStatus(): Flow<ShiftProgress> {
        return if (getFirmware().hasShiftList()) {
            emptyShiftBehaviour.emptyClosedShiftsWithShiftList()
        } else {
            emptyShiftBehaviour.emptyClosedShiftsWithoutShiftList()
        }
    }

  /**
   * Emits the alarm flags carried by pushed Trip and ShiftReport messages, without repeats.
   */
  override fun observeConnection(): Flow<Boolean> = alarmStatus

  /**
   * Norway firmware ends the trip with endTripNor, and all other firmware with endTripSweden.
   */
  override suspend fun processPayment(payment: Receipt): quanetro.Trip =
    if (getFirmware().isNorway) endTripNor(payment) else endTripSweden(payment)

  /**
   * An IllegalArgumentException while reading general information or its firmware details becomes
   * ApiException; any other exception passes through unchanged.
   */
  override suspend fun getFirmware(useCache: Boolean): DeviceInfo {
    try {
      return fetchSettings(useCache).firmwareDetails
    } catch (ex: IllegalArgumentException) {
      throw ApiException("Failed to resolve firmware. Exception: $ex")
    }
  }

  /**
   * vehicleCache is read without passing useCache, unlike the two others. Trip numbers are shown
   * one higher than stored: a tripNumber of 41 gives 42, and without statusB the fourth field is
   * operatorRef plus one. The trip is included only when firstTrip is not 1, and the difference
   * field is vehicleRef minus duration after both are formatted.
   */
  suspend fun getMeterDetails(useCache: Boolean): MeterDetails {
    val tripDetail = vehicleCache.get()
    val vehicle = meterCache.get(useCache)
    val tariff = cachedTariff.get(useCache)
    val distV = formatAmount(tariff.vehicleRef.toInt(), buildPriceSettings())
    val distM = formatAmount(vehicle.duration.toInt(), buildPriceSettings())

    return MeterDetails(
      tariff.serviceRef?.toLong()?.toString(),
      tariff.statusA?.toLong()?.toString(),
      (tripDetail.tripNumber!!.toLong() + 1).toString(),
      tariff.statusB?.toString() ?: (tariff.operatorRef.toLong() + 1).toString(),
      tariff.meterStatus.toRideStatus(),
      tariff.tariff,
      vehicle.previousTrip.toInt(),
      if (tariff.firstTrip.toInt() != 1) tariff.trip.toInt() else null,
      distV,
      distM,
      distV.subtract(distM),
      null,
      formatAmount(tariff.driverRef.toInt(), buildPriceSettings()),
      null,
      null,
      formatAmount(tariff.depotRef.toInt(), buildPriceSettings()),
      null,
      tariff.extras
    )
  }

  override suspend fun getMeter(detailed: Boolean, useCache: Boolean): Meter {
    // Norway firmware builds the meter from alarmEventLog and balanceCache, while other firmware
    // uses meterCache.
    if (getFirmware().isNorway) {
      val tariff = alarmEventLog.get(useCache)
      val bal = balanceCache.get(useCache)
      val total = formatAmount(tariff.endTime.toInt(), buildPriceSettings())
      val earnings = formatAmount(bal.totalEarnings, buildPriceSettings())
      // previous is the formatted endTime minus the formatted earnings, while the Meter below
      // formats the difference of the raw endTime and totalEarnings.
      val previous = total.subtract(earnings)
      val dayStart = formatAmount(tariff.dayNumber.toInt(), buildPriceSettings())
      val vat = formatAmount(bal.vatRate, buildPriceSettings())
      val taxiStart = formatAmount(tariff.taxiCount.toInt(), buildPriceSettings())
      val extras = formatAmount(bal.extrasAmount, buildPriceSettings())

      val detail = MeterDetails(
        tariff.fareId.toLong().toString(),
        tariff.fareFileDate.toString(),
        tariff.fareTable.toString(),
        tariff.fareTableId.toString(),
        tariff.receiptData,
        tariff.paymentInfo,
        tariff.fareTableIndex.toInt(),
        tariff.extraRates.toInt(),
        total,
        previous,
        earnings,
        dayStart,
        dayStart.subtract(vat),
        vat,
        taxiStart,
        taxiStart.subtract(extras),
        extras,
        emptyList()
      )
      return Meter(
        TaxiState.parse(tariff.tariffTable.toByte()).toRideStatus(),
        tariff.extraRates.toNormalized(),
        formatAmount(tariff.endTime.toInt() - bal.totalEarnings, buildPriceSettings()),
        formatAmount(tariff.dayNumber.toInt(), buildPriceSettings()),
        formatAmount(tariff.taxiCount.toInt(), buildPriceSettings()),
        tariff.paymentInfo,
        detail,
        tariff.index
      )
    } else {
      // The detailed part is built only on request, and building it also reads vehicleCache and
      // cachedTariff.
      val extended = if (detailed) getMeterDetails(useCache) else null
      val trip = meterCache.get(useCache)
      return Meter(
        trip.meterStatus.toRideStatus(),
        trip.nextTrip.toNormalized(),
        formatAmount(trip.duration.toInt(), buildPriceSettings()),
        formatAmount(trip.startValue.toInt(), buildPriceSettings()),
        formatAmount(trip.endValue.toInt(), buildPriceSettings()),
        trip.tariff,
        extended,
        trip.index
      )
    }
  }

  override suspend fun getSummary(useCache: Boolean): Timestamped? {
    // Returns null whenever openShiftCache gives null, as after an empty answer.
    val shiftData = openShiftCache.get(useCache) ?: return null
    return shiftData.toShiftDetails
  }

    /**
     * Returns the shift state.
     */
    override fun getShiftState(): ShiftState = shiftState

    /**
     * Queries the printer and maps its status flags to a [PrinterStatus].
     */
    suspend fun getPrinterStatus(): PrinterStatus {
        val dialogResult = requestSender.queueMultiple(listOf(CardCommands.ReceiptPrintCommand()))
        val single = if (dialogResult.responses.isEmpty()) {
            null
        } else {
            if (dialogResult.responses.size > 1) {
                throw ApiException("Unexpected multiple responses from quanetro, only one expected.")
            }
            if (dialogResult.responses.size <= 0) {
                throw ApiException(
                    "Not enough responses from quanetro client, wanted index 0 but size is only " +
                        dialogResult.responses.size
                )
            }
            val first = dialogResult.responses[0]
            if (first !is StatusFlags) {
                throw ApiException(
                    "Response is of wrong type ${first.javaClass.kotlin.simpleName}, expected " +
                        "${StatusFlags::class.simpleName}."
                )
            }
            first
        }
        val result = single ?: throw ApiException("No response from quanetro client")
        return when (result.status) {
            StatusFlags.Status2.Ready -> PrinterStatus.READY
            StatusFlags.Status2.Busy -> PrinterStatus.BUSY
            // Checked in order, so power off wins over out of paper and lever open. Example: bits
            // 0 and 2 both set give OUT_OF_PAPER, while bit 4 alone, or no listed bit, gives
            // NOT_RESPONDING.
            StatusFlags.Status2.OutOfLine -> when {
                result.hasBit1() -> PrinterStatus.POWER_OFF
                result.hasBit0() -> PrinterStatus.OUT_OF_PAPER
                result.hasBit2() -> PrinterStatus.LEVER_IS_OPEN
                result.hasBit4() -> PrinterStatus.NOT_RESPONDING
                else -> PrinterStatus.NOT_RESPONDING
            }
        }
    }

    /**
     * Every part comes from a cache, so one call can send several queries when entries are
     * missing; driverID is converted to Int for the result.
     */
    suspend fun getQuanetroInformation(): QuanetroInformation {
        val information = cachedDeviceInfo.get()
        val checksums = checksumsCache.get()
        val quanetroId = cachedLabel.get()
        val firmware = getFirmware()
        // The organization number is read only on non-Norwegian firmware, since Norway firmware
        // has no transporter header. Norway firmware gets an empty string.
        val settings = if(!firmware.isNorway) {
            cachedMeterSettings.get().getOrganizationNumber()
        } else {
            ""
        }
        return QuanetroInformation(
            vehicleID = information.vehicleID,
            driverID = information.driverID.toInt(),
            version = information.firmwareDetails,
            organizationNumber = settings,
            quanetroId = quanetroId,
            kConstant = information.quanetroKConstant.toString(),
            quanetroChecksums = checksums,
        )
    }

    /**
     * Example: a cached tripNumber of 41 gives 42.
     */
    override suspend fun getPendingCount(): Int = vehicleCache.get().tripNumber!!.toInt() + 1

    /**
     * Reads the transporter header from the quanetro, retrying on failure.
     */
    @Throws(ApiException::class)
    internal suspend fun getTransporterHeaderSVE06(retryNo: Int): TransporterHeader {
        // The selection, setup and reset commands go in one batch, whose single FileData is parsed
        // into the header. Starting at retryNo 0 gives at most three tries: a failure at 0 or 1
        // calls again with the next number, and one at 2 is rethrown. Only ApiException is
        // retried; a parse exception of another type passes straight out.
        return try {
            val header = listOf(
                CommandCatalog.FileTypeSelectCommand(CommandCatalog.FileType.ReceiptHeader),
                CommandCatalog.SetupFileCommand(CommandCatalog.FileType.ReceiptHeader),
                CommandCatalog.FileTypeSelectCommand(CommandCatalog.FileType.None),
            )
            val dialogResult = requestSender.queueMultiple(header)
            val single = if (dialogResult.responses.isEmpty()) {
                null
            } else {
                if (dialogResult.responses.size > 1) {
                    throw ApiException("Unexpected multiple responses from quanetro, only one expected.")
                }
                if (dialogResult.responses.size <= 0) {
                    throw ApiException(
                        "Not enough responses from quanetro client, wanted index 0 but size is only " +
                            dialogResult.responses.size
                    )
                }
                val first = dialogResult.responses[0]
                if (first !is FileData) {
                    throw ApiException(
                        "Response is of wrong type ${first.javaClass.kotlin.simpleName}, expected " +
                            "${FileData::class.simpleName}."
                    )
                }
                first
            }
            val fileData = single ?: throw ApiException("No response from quanetro client")
            MessageMapper().read(TransporterHeader::class, ByteReader(fileData.data), true)
        } catch (e: ApiException) {
            Log2.getLogger().log(TAG, "Exception receiving receipt header, retrying... $e")
            if (retryNo >= 2) {
                throw e
            }
            getTransporterHeaderSVE06(retryNo + 1)
        }
    }

    @Throws(ApiException::class)
    override suspend fun assignDriver(carID: Int, driverID: Int): Timestamped {
        // Only the upper bound is checked, and 65535 itself passes.
        if (carID > 65535) throw ApiException("CarID need to be smaller than 65535")
        val queue = mutableListOf<PrinterRequest>()
        val hasCarNumber = getFirmware().hasCarNumber
        // The car number command is added only when the firmware's hasCarNumber is false.
        if (!hasCarNumber) {
            queue.add(CarNumberCommand(carNumber = UnsignedShort(carID.toShort())))
        }
        queue.add(CardCommands.DriverCommand(driverID.toString()))
        queue.add(CardCommands.IdCommand())
        queue.add(CardCommands.ReceiptGroupCommand())
        val response = requestSender.queueMultiple(queue)
        if (response.responses.size <= 0) {
            throw ApiException(
                "Not enough responses from quanetro client, wanted index 0 but size is only " +
                    response.responses.size
            )
        }
        // Only the first response is checked and must be OpenedShiftDetails; any later responses
        // are not looked at.
        val first = response.responses[0]
        if (first !is OpenedShiftDetails) {
            throw ApiException(
                "Response is of wrong type ${first.javaClass.kotlin.simpleName}, expected " +
                    "${OpenedShiftDetails::class.simpleName}."
            )
        }
        return first.toShiftDetails
    }

    /**
     * endTripSweden uses this to build print and payment requests; its backend reaches back into
     * this class for receipt labels and price conversion.
     */
    private val meterClient = PaymentHelper(QuanetroCallbacks())

    private inner class QuanetroCallbacks : PaymentHelper.Backend {
        override suspend fun fetchCompanyDetails(): ReceiptLabels {
            return fetchMeterState()
        }

        override suspend fun sendPriceRequest(price: Money): UnsignedInt {
            return price.toPriceResult()
        }

    }

    /**
     * Encodes the document into one print data command for a single copy with no wait, framed by
     * SR and a status poll in one batch. A final SR is then sent without waiting for its answer.
     */
    override suspend fun sendMessage(content: TextDocument) {
        val receiptBuilder = LineTextEncoder()
        content.process(receiptBuilder)

        val printDataCommand = CardCommands.PrintDataCommand(
            copies = 1,
            waitTime = 0,
            data = receiptBuilder.buildResult().toByteArray()

        )
        requestSender.queueMultiple(
            listOf(
                CardCommands.SrCommand(),
                printDataCommand,
                CardCommands.StatusPollCommand()
            )
        )
        requestSender.queueNoResponse(CardCommands.SrCommand())
    }

    /**
     * Follows the same three-try rule as getTransporterHeaderSVE06, but with the data commands and
     * a DataBlob answer; only ApiException leads to another try.
     */
    internal suspend fun getTransporterHeaderSVM05(retryNo: Int): TransporterHeader {
        val commands = CommandCatalog.dataCommands().toList()
        try {
            val commandResponse = requestSender.queueMultiple(
                requests = commands
            )
            val responses = commandResponse.responses
            // An empty answer is reported as a missing response, more than one is rejected
            val singleResponse = if (responses.isEmpty()) {
                null
            } else {
                if (responses.size > 1) {
                    throw ApiException("Unexpected multiple responses from quanetro, only one expected.")
                }
                if (responses.size <= 0) {
                    throw ApiException("Not enough responses from quanetro client, wanted index 0 but size is only ${responses.size}")
                }
                val firstResponse = responses[0]
                if (firstResponse !is DataBlob) {
                    throw ApiException("Response is of wrong type ${firstResponse::class.simpleName}, expected ${DataBlob::class.simpleName}.")
                }
                firstResponse
            }
            val response = singleResponse ?: throw ApiException("No response from quanetro client")
            return MessageMapper().read(TransporterHeader::class, ByteReader(response.data!!), true)
        } catch (e: ApiException) {
            Log2.getLogger().warn("GardariaQuanetroAPI", "Exception receiving receipt header, retrying... " + e)
            if (retryNo < 2) {
                return getTransporterHeaderSVM05(retryNo + 1)
            }
            throw e
        }
    }

    /**
     * The initial price check uses the whole-unit part, so 99999.99 passes. A fixed-price tariff
     * first sends the timeout command, the fare flag and a block read; the first response must be
     * a hired Trip, and the list is then cleared so the timeout is not sent twice. A rolling
     * tariff sends the timeout in the same batch as the tariff change. Either way the last Trip
     * after the tariff change must be hired, Norway firmware reloads the balance, and the result
     * pairs the pending count with a detailed meter.
     */
    override suspend fun createTrip(tariff: Tariff2, initialPrice: Money?): ActiveTrip {
        if (initialPrice != null && initialPrice.amount.toInt() > 99999) {
            throw ApiException("Max initial price allowed is 99999")
        }

        val initialPriceAsUnsignedInt = initialPrice?.toPriceResult() ?: UnsignedInt(0)
        val commands = mutableListOf<PrinterRequest>()

        commands += listOf(CardCommands.TimeoutCommand())

        if (tariff.isFixedPrice) {
            commands += listOf(
                CardCommands.FareFlagCommand(initialPriceAsUnsignedInt.toString(), false),
                CardCommands.ReadBlockCommand(),
            )

            val startCommandResponse = requestSender.queueMultiple(commands)
            if (startCommandResponse.responses.size <= 0) {
                throw ApiException("Not enough responses from quanetro client, wanted index 0 but size is only ${startCommandResponse.responses.size}")
            }
            val firstResponse = startCommandResponse.responses[0]
            if (firstResponse !is Trip) {
                throw ApiException("Response is of wrong type ${firstResponse::class.simpleName}, expected ${Trip::class.simpleName}.")
            }
            val response: Trip = firstResponse
            if (response.meterStatus.isNotHired) {
                throw ApiException("Failed to start the quanetro with tariff $tariff. Status is ${response.meterStatus}")
            }
            commands.clear()
        }

        commands += listOf(
            CardCommands.TariffChangeCommand(
                tariffNo = tariff.normalizedValue(),
                amount = initialPriceAsUnsignedInt,
                false,
            ),
            CardCommands.ReadBlockCommand(),
            CardCommands.ReadSerialCommand()
        )

        val startCommandResponse = requestSender.queueMultiple(commands)
        val response = startCommandResponse.responses.lastOrNull { it is Trip } as? Trip
        val trip = response?.toTripRecord(buildPriceSettings())
        if (trip == null || trip.status.isNotHired()) {
            throw ApiException("Failed to start the quanetro with tariff $tariff. Status is ${trip?.status}")
        }

        val deviceInfo = getFirmware()
        if (deviceInfo.isNorway) {
            balanceCache.refresh()
        }

        val count = getPendingCount()
        val tripRecord = getMeter(detailed = true)

        return ActiveTrip(count, tripRecord)
    }

    /**
     * Stops a running trip. A meter already Stopped is returned as read. A Hired meter gets an OP
     * press, is read again with useCache false, and must then show stopped; any other state
     * throws.
     */
    override suspend fun getState(): Meter {
        val commands = listOf(CardCommands.ReadBlockCommand())
        val startCommandResponse = requestSender.queueMultiple(requests = commands)
        if (startCommandResponse.responses.size <= 0) {
            throw ApiException("Not enough responses from quanetro client, wanted index 0 but size is only ${startCommandResponse.responses.size}")
        }
        val firstResponse = startCommandResponse.responses[0]
        if (firstResponse !is Trip) {
            throw ApiException("Response is of wrong type ${firstResponse::class.simpleName}, expected ${Trip::class.simpleName}.")
        }
        val response: Trip = firstResponse
        val currentRideStatus = response.meterStatus.toRideStatus()

        if (currentRideStatus == TaxiStatus.Stopped) {
            return response.toTripRecord(buildPriceSettings())
        }

        if (currentRideStatus != TaxiStatus.Hired) {
            throw ApiException("Failed to stop trip. Quanetro is not in hired state")
        }
        val stopCommands = listOf(CardCommands.KeyPressCommand(Key.packWithoutFlag(Key.OP)))
        requestSender.queueMultiple(requests = stopCommands)
        val meter = getMeter(detailed = true, useCache = false)
        if (meter.status.isNotStopped()) {
            throw ApiException("Failed to stop trip. Request succeeded but meter was never set to stopped.")
        }
        return meter
    }

    /**
     * Passes no override, so the default EmptyShiftBehaviour is built.
     */
    constructor(
        quanetroConfig: AppConfig,
        quanetroClient: PrinterChannel,
        gardariaShiftAPI: GardariaShiftAPI,
        scope: CoroutineScope
    ) : this(quanetroConfig, quanetroClient, gardariaShiftAPI, null, scope)

    /**
     * Serves EmptyShiftBehaviour: it reads the shift list and emptied flags, downloads a shift
     * bucket, uploads it to the Gardaria shift API and marks the bucket emptied. All of this goes
     * through the outer class's requestSender and caches.
     */
    private inner class GardariaEmptyShiftDelegate(private val shiftAPI: GardariaShiftAPI) : ShiftApi {
        // Expects one BinaryPayload and parses it with the record layout of the hardware model.
        // Any exception thrown inside the try, including the one raised for NOR05 or an unknown
        // model, leaves as ApiException whose message starts with Could not parse shift data. The
        // raw bytes are kept in allData next to the parsed fields.
        override suspend fun downloadShiftData(bucket: Byte): SignedShiftData {
            val result = requestSender.queueMultiple(listOf(ShiftReportCommand(bucket = bucket)))

            val response = if (result.responses.isEmpty()) {
                null
            } else if (result.responses.size > 1) {
                throw ApiException("Unexpected multiple responses from quanetro, only one expected.")
            } else if (result.responses.size > 0) {
                result.responses[0]
            } else {
                throw ApiException("Not enough responses from quanetro client, wanted index 0 but size is only ${result.responses.size}")
            }

            val payload = if (response != null) {
                if (response is BinaryPayload) {
                    response
                } else {
                    throw ApiException("Response is of wrong type ${response::class.simpleName}, expected ${BinaryPayload::class.simpleName}.")
                }
            } else {
                throw ApiException("No response from quanetro client")
            }

            val mapper = MessageMapper()
            try {
                val data = when (getFirmware().model) {
                    HardwareModel.SVM05 -> {
                        mapper.read(SignedShiftData.SveData::class, ByteReader(payload.data!!), true)
                    }
                    HardwareModel.SVE06 -> {
                        mapper.read(SignedShiftData.Sve06Data::class, ByteReader(payload.data!!), true)
                    }
                    HardwareModel.NOR05, null -> {
                        throw ApiException("Firmware doesn't support downloading shift data from quanetro.")
                    }
                }

                data.allData = payload.data!!
                return data
            } catch (e: IllegalArgumentException) {
                throw ApiException("Could not parse shift data. Exception: $e")
            } catch (e: Exception) {
                throw ApiException("Could not parse shift data, not enough data. Exception: $e")
            }
        }

        override suspend fun getEmptyShifts(): DataRecordSet {
            return ensureUpdatedShiftList(20000L)
        }

        private var closed = false

        // SVE06 data needs fresh general information and a fresh transporter header with a
        // non-empty organization number; failures there become QuanetroShiftException, and upload
        // failures become ApiShiftException. SVM05 data is uploaded as a record, and every failure
        // becomes ApiShiftException. Any other subtype is not uploaded.
        override suspend fun uploadShiftData(shiftData: SignedShiftData) {
            if (shiftData is SignedShiftData.Sve06Data) {
                val sveMetadata = try {
                    fetchGeneralInfo(false)
                } catch (e: ApiException) {
                    throw ShiftException.QuanetroShiftException("Failed to upload shift. Could not resolve general information.", e)
                }
                val receiptLabels = try {
                    cachedMeterSettings.get(false)
                } catch (e: ApiException) {
                    throw ShiftException.QuanetroShiftException("Failed to upload shift. Could not get general information.", e)
                }
                val organizationNumber = receiptLabels.getOrganizationNumber()

                if (organizationNumber.isEmpty()) {
                    throw ShiftException.QuanetroShiftException("Could not parse organization number from receipt header data. Receipt header data: " + receiptLabels)
                }

                try {
                    // The catch names gardaria.quanetro.ApiException, a different class from the
                    // imported api.ApiException; other exceptions from this upload pass through
                    // unwrapped.
                    shiftAPI.uploadVehicleShift(shiftData, sveMetadata.vehicleID, organizationNumber, receiptLabels.getOrganizationName().orEmpty().trim())
                } catch (t: gardaria.quanetro.ApiException) {
                    throw ShiftException.ApiShiftException("Failed to upload SVE06 shift data", t)
                }

            } else if (shiftData is SignedShiftData.SveData) {
                try {
                    shiftAPI.uploadShiftRecord(shiftData)
                } catch (t: gardaria.quanetro.ApiException) {
                    throw ShiftException.ApiShiftException("Failed to upload SVM05 shift data: ", t)
                } catch (e: Exception) {
                    throw ShiftException.ApiShiftException("Unexpected exception: Failed to upload SVM05 shift data\n", e)
                }
            }
        }

        // The emptied flag is sent without waiting for an answer.
        override suspend fun clearShiftBucket(bucket: Byte) {
            requestSender.queueNoResponse(ShiftEmptiedFlagCommand(bucket = bucket))
            closed = true
        }

        override suspend fun getShiftIds(): EmptiedShifts {
            closed = false
            // Passing 0 means the flags are fetched again on practically every call.
            val shiftIDMapping = ensureUpdatedEmptiedShifts(0L)
            println("getShiftIds():\n$shiftIDMapping")
            return shiftIDMapping
        }

        // Only a zero bucket needs the per-shift check; otherwise every shift counts as emptied.
        override suspend fun isShiftEmpty(shiftID: UnsignedInt): Boolean {
            val shiftIdMap = getShiftIds()
            // forEach is inline, so the returns below leave isShiftEmpty at the first zero
            // bucket.
            shiftIdMap.buckets.forEach { bucket ->
                if (bucket.toInt() == 0) {
                    if (!getFirmware().supportsEmptiedShifts()) return false

                    // Example: buckets [3, 0] with shift list items [7, 9] and shiftID 9 check
                    // isBucketFilled(1), and an ID missing from the list passes -1. The first zero
                    // bucket decides the result, whichever position it has.
                    val activeShiftIDs = ensureUpdatedShiftList(20000L)
                    val shiftIdIndex = activeShiftIDs.items.indexOf(shiftID)
                    return try {
                        shiftIdMap.isBucketFilled(shiftIdIndex)
                    } catch (e: IllegalArgumentException) {
                        Log2.logger.e("GardariaQuanetroAPI", "Error checking if bucket is emptied. Exception: $e")
                        false
                    }
                }
            }
            return true
        }
    }

    /**
     * Chooses the header reader by hardware model, starting each at retry 0; NOR05 and an unknown
     * model throw.
     */
    internal suspend fun getTransporterHeaderSweden(): TransporterHeader {
        return when (getFirmware().model) {
            HardwareModel.SVE06 -> getTransporterHeaderSVE06(0)
            HardwareModel.SVM05 -> getTransporterHeaderSVM05(0)
            HardwareModel.NOR05, null -> throw ApiException("Firmware doesn't support transporter header")
        }
    }

    /**
     * Loads in order the last trip detail, the trip, the alarm data on Norway, and the shift
     * report, then checks printer power. Only after that does it refresh the identity caches
     * through reFetchCaches.
     */
    suspend fun init() {
        coroutineScope {
            ensureLastEndedTrip()
            Log2.logger.log("GardariaQuanetroAPI", "ensureLastEndedTrip()")

            meterCache.load()

            if (getFirmware().isNorway) {
                alarmEventLog.load()
            }
            Log2.logger.log("GardariaQuanetroAPI", "getOpenShift()")

            cachedTariff.refresh()

            // The power check runs after the caches are loaded. A powered-off quanetro aborts
            // init with QuanetroOff, and reFetchCaches is never reached.
            if (getPrinterStatus() == PrinterStatus.POWER_OFF) {
                throw ApiException.PrinterOfflineException()
            }

            reFetchCaches()
        }
    }

    /**
     * Forgets the session's state before the session scope is replaced: connection status,
     * extras, the current shift and the last meter state.
     */
    suspend fun resetState() {
        // Cached meter answers are not cleared here.
        resetConnectionStatus()
        clearExtras()
        currentShift = null
        meterState = null
    }

    /**
     * Reads the general information, from the cache unless useCache is false.
     */
    internal suspend fun fetchGeneralInfo(useCache: Boolean): GeneralInformation = cachedDeviceInfo.get(useCache)

    /**
     * The transport's connection state goes into the connection status as the hardware flag.
     */
    internal suspend fun onConnectionStateChanged(connected: Boolean) {
        updateConnection(hwResponse = connected)
    }

    /**
     * Suspends until the meter is connected and has answered.
     */
    private suspend fun awaitConnectionReady() {
        // Returns at once when the current status already qualifies, since first on a StateFlow
        // sees its current value.
        connectionState.first { it.isConnected && it.hasResponse }
    }

    /**
     * The transport's own connected flag, as the connection listener collects it.
     */
    internal fun connectionFlow(): StateFlow<Boolean> = quanetroClient.connectionState()

    /**
     * Sends the timeout command with its default value; the answer is not awaited.
     */
    suspend fun sendDefaultCommand() {
        requestSender.queueNoResponse(CardCommands.TimeoutCommand())
    }

    /**
     * A new vehicle has its own transporter header and meter id, so both are read again.
     */
    private suspend fun onVehicleChanged() {
        cachedMeterSettings.refresh()
        cachedLabel.refresh()
    }

    /**
     * The driver of the current shift, 0 while no shift information is held.
     */
    private fun countBreaks(): Int = currentShift?.driverID ?: 0

    /**
     * Loads the last ended trip into its cache, on firmware that reports trip details.
     */
    private suspend fun ensureLastEndedTrip() {
        if (getFirmware().supportsTripDetails()) {
            vehicleCache.get()
        }
    }

}
