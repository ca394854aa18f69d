/*
 * Implements the terminal API over a printer channel: each operation queues protocol commands
 * through a request queue, then checks the number and type of the replies before mapping them to a
 * result. Device information, checksums, the label, the SVE06 header and trip details are kept in
 * timed caches. `informationFlow` rebuilds the combined information whenever the trip, checksum or
 * label cache emits. Key status passes through a state flow that is shared eagerly with a replay
 * of one. The shift-state object hands the queue, the shift flag, the UI scope and the options to
 * its consumers.
 */
package gardaria.quanetro

import api.ApiException
import api.TerminalApi
import app.bytes.ByteReader
import app.bytes.MessageMapper
import app.logging2.Log2
import app.logging2.ReceiptLabels
import app.messages.FileData
import app.messages.OpenedShiftDetails
import app.messages.StatusFlags
import app.messages.TransporterHeader
import app.protocol.Key
import app.protocol.UnsignedInt
import app.protocol.UnsignedShort
import app.session2.AppConfig
import gardaria.printer.PrinterChannel
import gardaria.printer.PrinterRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import protocol.CarNumberCommand
import protocol.CardCommands
import protocol.CommandCatalog
import quanetro.LightModes
import quanetro.Money
import quanetro.PriceItem
import quanetro.PrinterStatus
import quanetro.QuanetroInformation
import quanetro.Timestamped

/**
 * Gardaria implementation of terminal API.
 */
internal class GardariaQuanetroAPI private constructor(
    private val settings: AppConfig,
    private val quanetroClient: PrinterChannel,
    private val gardariaShiftAPI: GardariaShiftClient,
    private val uiScope: CoroutineScope,
) : TerminalApi() {

    /**
     * Shift state callbacks returned by [getShiftState].
     */
    private val callbacks = object : ShiftState() {
        // The property is read when this method is called rather than when the object is built, so
        // `requestSender` being declared further down does not matter once construction has
        // finished.
        override fun getRequestSender(): RequestSender<PrinterRequest> = requestSender

        // Asks the shift client on every call, so the answer follows the latest open or closed
        // state.
        override fun isShift(): Boolean = gardariaShiftAPI.isShiftOpen

        override fun getUiScope(): CoroutineScope = uiScope

        // Options are rebuilt from `settings` on each call; nothing is cached here.
        override suspend fun getMeterPreferences(): FlowMap<Option> = getOptions(settings)
    }

    /**
     * Client using queue for performing requests.
     */
    private val requestSender = QueuedQuanetroClient.build(
        uiScope = uiScope,
        settings = settings,
        quanetroClient = quanetroClient,
    )

    /** Sends quanetro requests through [requestSender]. */
    private val meterClient = QuanetroRequestSender.build(
        client = requestSender,
        meter = gardariaShiftAPI,
        callbacks = QuanetroCallbacks()
    )

    private val emptyShiftBehaviour = EmptyShiftBehaviour()

    // Cached extras.
    private var extras = emptyList<PriceItem>()

    // Source of the alarm status.
    private val alarmStatusSource = MutableStateFlow(false)

    // Read-only view of the alarm status.
    private val alarmStatus: Flow<Boolean> = alarmStatusSource

    /**
     * For emitting the [Key] of the vehicle.
     * Initial value is [Key.LOCKED].
     */
    private val eventFlow = MutableStateFlow(Key.LOCKED)

    /**
     * Shares the latest [Key] status with several consumers.
     */
    private val statusFlow = eventFlow.map {
        // Logs every key value that passes through before it is shared; the value itself is passed
        // on unchanged.
        Log2.getLogger().v(TAG, "Status from terminal: ${it.name}.")
        it
    }.shareIn(uiScope, SharingStarted.Eagerly, replay = 1)

    /** LightMode in which the terminal is in. */
    private var currentTariff = LightModes.Other8

    /**
     * These three caches live for 5 * 60_000 ms, which is 300,000 ms or five minutes. The header
     * loader starts at retry 0, so one refresh can make up to three attempts.
     */
    private val cachedMeterSettings = CachedValue(5 * 60_000L, uiScope) { getTransporterHeaderSVE06(0) }
    private val cachedLabel = CachedValue(5 * 60_000L, uiScope) { quanetroClient.getQuanetroId() }
    private var cachedDeviceInfo = CachedValue(5 * 60_000L, uiScope) { quanetroClient.getDeviceInformation() }
    /**
     * Checksums change rarely, so they are held for 30 * 60_000 ms, which is thirty minutes.
     */
    private val checksumsCache = CachedValue(30 * 60_000L, uiScope) { quanetroClient.getChecksums() }
    /**
     * Trip details expire after 3,000 ms. The log line runs before `lastFetchTime` is overwritten,
     * so it shows the time of the previous fetch.
     */
    private val vehicleCache = CachedValue(3000L, uiScope) {
        Log2.getLogger().v(TAG, "Fetching shift details, last fetch time was $lastFetchTime.")
        lastFetchTime = System.currentTimeMillis()
        val tripDetail = quanetroClient.getTripDetail()
        Log2.getLogger().v(TAG, "Found trip details: $tripDetail")
        tripDetail
    }
    /**
     * Starts at 0, so the log line for the first fetch reports 0.
     */
    private var lastFetchTime = 0L

    /**
     * This rebuilds the information whenever trip details, checksums or the label emit. The
     * emitted values are ignored, and getQuanetroInformation re-reads every cache through
     * getOrUpdate.
     */
    val informationFlow = CachedValue.outputFlow(
        timeoutMin = 30,
        flow1 = vehicleCache.flow,
        flow2 = checksumsCache.flow,
        flow3 = cachedLabel.flow,
    ) { values ->
        val label = getQuanetroInformation()
        // The emitted value is the freshly assembled information, not any of the trigger values.
        Log2.getLogger().v(TAG, "New meter details are available: $label")
        label
    }

    /**
     * Returns the shift state callbacks.
     */
    override fun getShiftState(): ShiftState = callbacks

    /**
     * Queries the printer and maps its status flags to a [PrinterStatus].
     */
    suspend fun getPrinterStatus(): PrinterStatus {
        // Sends a single receipt-print command and expects exactly one `StatusFlags` reply.
        val dialogResult = requestSender.queue(listOf(CardCommands.ReceiptPrintCommand()))
        // No reply gives null, which the elvis below turns into a "No response" exception; more
        // than one reply throws straight away.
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
        // The `when` is used as an expression, so every `Status2` value must be covered for this
        // to compile.
        return when (result.status2) {
            StatusFlags.Status2.Ready -> PrinterStatus.READY
            StatusFlags.Status2.Busy -> PrinterStatus.BUSY
            // For an out-of-line printer the bits are checked in a fixed order. If bits 0 and 1
            // are both set, bit 1 wins and the result is POWER_OFF. Bit 4 alone, or no known bit,
            // gives NOT_RESPONDING.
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
     * Each cache that is still within its time window returns its stored value without a terminal
     * request; only expired entries are fetched again.
     */
    suspend fun getQuanetroInformation(): QuanetroInformation {
        val information = cachedDeviceInfo.getOrUpdate()
        val checksums = checksumsCache.getOrUpdate()
        val quanetroId = cachedLabel.getOrUpdate()
        val firmware = getFirmware()
        // The organization number is read only on non-Norwegian firmware, from the SVE06
        // transporter header. Norway firmware gets an empty string.
        val settings = if(!firmware.isNorway) {
            cachedMeterSettings.getOrUpdate().organizationNumber
        } else {
            ""
        }
        // The K constant is passed as text through `toString()`, and the label from `cachedLabel`
        // becomes `softwareId`.
        return QuanetroInformation(
            vehicleId = information.vehicleId,
            driverId = information.driverId,
            firmware = information.firmwareDetails,
            koOrgNo = settings,
            softwareId = quanetroId,
            kConst = information.quanetroKConstant.toString(),
            checksums = checksums,
        )
    }

    /**
     * Uses trip details that are at most about three seconds old. For example, a last trip number
     * of 41 gives 42.
     */
    override suspend fun nextClosedTripID(): Int = vehicleCache.getOrUpdate().tripNumber + 1

    /**
     * Reads the transporter header from the quanetro, retrying on failure.
     */
    @Throws(ApiException::class)
    internal suspend fun getTransporterHeaderSVE06(retryNo: Int): TransporterHeader {
        // Selects the receipt-header file type, reads its setup file, then resets the selection to
        // None; the three commands go in one queued batch.
        return try {
            val header = listOf(
                CommandCatalog.FileTypeSelectCommand(CommandCatalog.FileType.ReceiptHeader),
                CommandCatalog.SetupFileCommand(CommandCatalog.FileType.ReceiptHeader),
                CommandCatalog.FileTypeSelectCommand(CommandCatalog.FileType.None),
            )
            val dialogResult = requestSender.queue(header)
            // The same single-reply check as the printer status query, but the reply must be
            // `FileData`.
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
            // The raw file bytes are decoded into a `TransporterHeader` through the generic
            // message mapper.
            MessageMapper().read(TransporterHeader::class, ByteReader(fileData.data), true)
        } catch (e: ApiException) {
            Log2.getLogger().log(TAG, "Exception receiving receipt header, retrying... $e")
            // Attempts are numbered 0, 1 and 2. A failure on attempt 2 rethrows the exception to
            // the caller, so there are three tries in all, each failure logged.
            if (retryNo >= 2) {
                throw e
            }
            // Retries by calling itself with the next number and resends the whole three-command
            // sequence.
            getTransporterHeaderSVE06(retryNo + 1)
        }
    }



    @Throws(ApiException::class)
    override suspend fun openShift(carID: Int, driverID: Int): Timestamped {
        // The value 65535 itself passes this check. Later `toShort()` keeps the low 16 bits, so
        // 65535 becomes the Short -1, with the same bit pattern wrapped in `UnsignedShort`.
        if (carID > 65535) throw ApiException("CarID need to be smaller than 65535")
        val queue = mutableListOf<PrinterRequest>()
        // The car number command is queued only when the firmware reports that it has no car
        // number.
        val hasCarNumber = getFirmware().hasCarNumber
        if (!hasCarNumber) {
            queue.add(CarNumberCommand(carNumber = UnsignedShort(carID.toShort())))
        }
        // After the optional car number, the driver, ID and receipt-group commands follow in that
        // fixed order within one batch.
        queue.add(CardCommands.DriverCommand(driverID.toString()))
        queue.add(CardCommands.IdCommand())
        queue.add(CardCommands.ReceiptGroupCommand())
        val response = requestSender.queue(queue)
        // Only the first reply is checked and used; any further replies are ignored.
        if (response.responses.size <= 0) {
            throw ApiException(
                "Not enough responses from quanetro client, wanted index 0 but size is only " +
                    response.responses.size
            )
        }
        val first = response.responses[0]
        if (first !is OpenedShiftDetails) {
            throw ApiException(
                "Response is of wrong type ${first.javaClass.kotlin.simpleName}, expected " +
                    "${OpenedShiftDetails::class.simpleName}."
            )
        }
        // The opened-shift reply is turned into the timestamped result that callers receive.
        return first.toShiftDetails()
    }

    /**
     * Callbacks used by [meterClient].
     */
    private inner class QuanetroCallbacks : QuanetroRequestSender.RequestHandler {

        /**
         * Forwards to the outer instance, which is why this is an inner class rather than a nested
         * one.
         */
        override suspend fun fetchCompanyDetails(): ReceiptLabels = this@GardariaQuanetroAPI.fetchMeterState()

        /**
         * The price request is forwarded to the outer class's `buildFare`, which returns the value
         * as an `UnsignedInt`.
         */
        override suspend fun sendPriceRequest(price: Money): UnsignedInt = this@GardariaQuanetroAPI.buildFare(price)
    }

    companion object {
        /**
         * Tag used for every log line written by this class.
         */
        private const val TAG = "GardariaQuanetroAPI"
    }
}
