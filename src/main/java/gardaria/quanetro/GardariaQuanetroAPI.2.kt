package gardaria.quanetro

import api.ApiException
import api.TerminalApi
import app.messages.CrcHeader
import app.messages.DataRecordSet
import app.messages.EmptiedShifts
import app.messages.GeneralInformation
import app.messages.OpenedShiftDetails
import app.messages.ReservedRecordH
import app.messages.ShiftReport
import app.messages.QuanetroIdentification
import app.messages.TransporterHeader
import app.messages.Trip
import app.messages.TripDetail
import app.protocol.Key
import app.protocol.TaxiState
import app.protocol.UnsignedInt
import app.logging2.ReceiptLabels
import app.session2.AppConfig
import gardaria.printer.ConnectionStatus
import gardaria.printer.PrinterChannel
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.sync.Mutex
import protocol.AsArCommand
import protocol.CardCommands
import protocol.CommandCatalog
import protocol.ExtendedSettings
import protocol.TripAmounts
import protocol.TripField
import quanetro.LightModes
import quanetro.Money
import quanetro.PriceItem
import quanetro.RoofLightSettings
import quanetro.QuanetroInformation

/**
 * The constructor is private, so code outside this class cannot create instances directly.
 */
class GardariaQuanetroAPI private constructor(
    private val quanetroConfig: AppConfig,
    private val quanetroClient: PrinterChannel,
    private val gardariaShiftAPI: GardariaShiftClient,
    overrideEmptyShiftBehaviour: EmptyShiftBehaviour?,
    private val scope: CoroutineScope,
) : TerminalApi() {

    companion object

    private val callbacks = ShiftState(true)

    /**
     * Every cache loader below sends its commands through this wrapper rather than through
     * quanetroClient.
     */
    private val requestSender = QueuedQuanetroClient(quanetroClient)

    /**
     * Inner class so the handler's callbacks can reach this instance's buildFare and
     * fetchMeterState.
     */
    private inner class QuanetroCallbacks : RequestHandler.Callbacks {
        override suspend fun sendPriceRequest(price: Money): UnsignedInt {
            return buildFare(price)
        }

        override suspend fun fetchCompanyDetails(): ReceiptLabels {
            return fetchMeterState()
        }
    }

    private val meterClient3 = RequestHandler(QuanetroCallbacks())
    private var currentShift: QuanetroInformation? = null

    /**
     * A supplied override wins; otherwise the default is built on the Gardaria shift client and
     * this scope.
     */
    private val callbacks3 = overrideEmptyShiftBehaviour ?: EmptyShiftBehaviour(GardariaEmptyShiftDelegate(gardariaShiftAPI), scope)

    private var extras: List<PriceItem> = emptyList()
    /**
     * With no buffer, emit suspends until every current collector has taken the value.
     */
    private val alarmStatusSource: MutableSharedFlow<Boolean> = MutableSharedFlow()
    /**
     * Each collector sees only changes, so repeating the same alarm state is not delivered twice.
     */
    private val alarmStatus = alarmStatusSource.asSharedFlow().distinctUntilChanged()

    /**
     * A buffer of one with DROP_OLDEST means emits never suspend; a slow collector sees only the
     * newest key. With replay 0, keys emitted while nobody collects are not delivered.
     */
    private val eventFlow = MutableSharedFlow<Key>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    private val statusFlow = eventFlow.asSharedFlow()
    private var connectionState = MutableStateFlow(ConnectionStatus())
    private var currentTariff = LightModes()

    /**
     * Held in an AtomicReference so the whole settings object is replaced in one step.
     */
    private val activeTripRef = AtomicReference(RoofLightSettings())
    private var lastShiftList: app.messages.DataRecordSet? = null
    private var lastRefreshTime: Long = 0

    /**
     * Norway firmware has no transporter header, so the loader yields null there and reads the
     * Swedish header otherwise.
     */
    private val transporterHeaderCache = CachedValue<TransporterHeader> {
        if (getFirmware().isNorway()) {
            null
        } else {
            getTransporterHeaderSweden()
        }
    }

    // The id is read from the last identification response of the batch
    private val quanetroIdCache = CachedValue<String> {
        // Norway firmware needs only the company name command. Other firmware runs the full
        // startup batch and takes the id from the parsed identification. If no identification
        // arrives, the id is null.
        if (getFirmware().isNorway()) {
            val commands = mutableListOf(CommandCatalog.CompanyNameCommand())
            val identification = requestSender.send(commands).responses
                .lastOrNull { it is QuanetroIdentification } as? QuanetroIdentification
            identification?.readQuanetroId()
        } else {
            val commands = CommandCatalog.startupCommands().toMutableList()
            val identification = requestSender.send(commands).responses
                .lastOrNull { it is QuanetroIdentification } as? QuanetroIdentification
            identification?.readIdentification()?.id?.toString()
        }
    }

    private var meterState: TaxiState? = null
    /**
     * Exactly one CrcHeader response is accepted. An empty reply, more than one response or a
     * response of another type all throw ApiException. Most caches below follow the same pattern.
     */
    private val quanetroChecksumsCache = CachedValue<CrcHeader> {
        val result = requestSender.send(listOf(CommandCatalog.GcTcCommand()))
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
     * Lifetime is 10000 here, ten times the 1000 of the status caches, so general information is
     * re-read less often.
     */
    private var generalInformationCache = CachedValue<GeneralInformation>(lifetime = 10000) {
        val result = requestSender.send(listOf(CardCommands.ReceiptGroupCommand()))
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
     * Short lifetime of 1000, the same as the other status reads, so trip status is re-read often.
     */
    private val meterStatusExtendedCache = CachedValue<app.messages.Trip>(lifetime = 1000) {
        val result = requestSender.send(listOf(CardCommands.ReadBlockCommand()))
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
    private var cachedMeter: EmptiedShifts? = null
    private val meterStatusDetailsCache = CachedValue<ShiftReport>(lifetime = 1000) {
        val result = requestSender.send(listOf(CardCommands.ReadSerialCommand()))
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
    private val norwayStatusCache = CachedValue<ExtendedSettings>(lifetime = 1000) {
        val result = requestSender.send(listOf(AsArCommand()))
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
    private var lastFetchTime: Long = 0L
    /**
     * Uses the default lifetime, unlike the status caches that pass 1000.
     */
    private val norPartPaymentsCache = CachedValue<TripAmounts> {
        val result = requestSender.send(listOf(TripField.NorwayN1Command()))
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
     * The response must be a TripDetail; anything else throws.
     */
    private val lastCompletedTripCache = CachedValue<TripDetail> {
        val result = requestSender.send(listOf(CardCommands.ReadTariffCommand()))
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
    /**
     * The response must be a ReservedRecordH; anything else throws.
     */
    private val lastCompletedTripExCache = CachedValue<ReservedRecordH> {
        val result = requestSender.send(listOf(CardCommands.VersionCommand()))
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
    private val openedShiftDetailsCache = CachedValue<OpenedShiftDetails?> {
        // Unlike the other loaders, an empty reply is returned as null instead of throwing. More
        // than one response or a wrong type still throws.
        val result = requestSender.send(listOf(CardCommands.IdCommand()))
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
     * Starts as null until a value is set. As a StateFlow it keeps only the latest value and skips
     * a value equal to the current one.
     */
    private var pendingPriceFlow: MutableStateFlow<QuanetroInformation?> = MutableStateFlow(null)
    /**
     * Read-only view, so only this class can change the pending value.
     */
    private val informationFlow = pendingPriceFlow.asStateFlow()
    private val lock = Mutex()
    private val lock2 = Mutex()
}
