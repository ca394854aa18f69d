package gardaria.quanetro

import api.ApiException
import api.TerminalApi
import app.logging2.Log2
import app.logging2.ReceiptLabels
import app.messages.CrcHeader
import app.messages.DecimalDigits
import app.messages.GeneralInformation
import app.messages.ShiftDetails
import app.messages.TransporterHeader
import app.messages.Trip
import app.messages.TripDetail
import app.protocol.ExceptionCommand
import app.protocol.Key
import app.protocol.UnsignedInt
import app.protocol.toUnsignedShort
import app.session2.AppConfig
import gardaria.printer.ConnectionStatus
import gardaria.printer.ManagedMessage
import gardaria.printer.PrinterChannel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import protocol.CardCommands
import protocol.ExtendedShiftCommand
import quanetro.LightModes
import quanetro.Meter
import quanetro.Money
import quanetro.PriceItem
import quanetro.ShiftProgress
import quanetro.Tariff2
import quanetro.QuanetroInformation
import quanetro.Timestamped

class GardariaQuanetroAPI : TerminalApi() {
    private val scope: CoroutineScope
    private val quanetroClient: PrinterChannel

    private val requestSender: QueuedQuanetroClient

    private inner class QuanetroCallbacks : QuanetroRequests.RequestHandler {
        override suspend fun sendPriceRequest(price: Money): UnsignedInt {
            return price.toPriceResult()
        }

        override suspend fun fetchCompanyDetails(): ReceiptLabels? {
            return fetchMeterState()
        }
    }

    private val gardariaShiftAPI: GardariaShiftClient

    private val settings: AppConfig
    private val quanetroContext: QuanetroContext
    private val listener: TerminalApi.Listener
    private val connectedFlow: Flow<Boolean>
    private val keyFlow: MutableSharedFlow<Key>
    private var eventFlow: MutableStateFlow<ConnectionStatus>
    private var lightModes: LightModes

    // Cached meter data, refreshed by reFetchCaches()
    private val generalInformationCache: CachedValue<GeneralInformation>
    private val identifierCache: CachedValue<String>
    private val crcHeaderCache: CachedValue<CrcHeader>
    private var decimalDigitsCache: CachedValue<DecimalDigits>
    private val transporterHeaderCache: CachedValue<TransporterHeader>
    private val tripDetailCache: CachedValue<TripDetail>

    private val quanetroInformation: StateFlow<QuanetroInformation?>

    private var extras: List<PriceItem>

    companion object

    suspend fun reFetchCaches() {
        identifierCache.refresh()
        generalInformationCache.refresh()
        crcHeaderCache.refresh()
        transporterHeaderCache.refresh()
        // Trip details are refreshed only when the firmware supports them.
        if (getFirmware().supportsTripDetails()) {
            tripDetailCache.refresh()
        }
        // This runs after the refreshes so the published information is built from the updated
        // caches.
        updateQuanetroInformation(getQuanetroInformation())
    }

    fun start() {
        Log2.get().info("GardariaQuanetroAPI", "Start Quanetro")
        scope.launch {
            try {
                Log2.get().info("GardariaQuanetroAPI", "Quanetro event consumer worker started")
                var previous: ManagedMessage? = null
                for (message in quanetroClient.events) {
                    // Exception responses are only logged here; they are still passed on to
                    // handleQuanetroEvent like any other message.
                    if (message.response is ExceptionCommand) {
                        Log2.get().info(
                            "GardariaQuanetroApi",
                            "Exception on command " + message.response.command + " - " +
                                (message.response as ExceptionCommand).exception.message + "\n" +
                                (message.response as ExceptionCommand).exception.stackTraceToString()
                        )
                    }
                    // Copy the previous message into a local value so each launched handler keeps
                    // the message that came before it, even after the loop reassigns previous.
                    val previousMessage = previous
                    // Each event is handled in its own coroutine, so the loop reads the next
                    // message without waiting for earlier handlers to finish.
                    scope.launch {
                        handleQuanetroEvent(message, previousMessage)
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
        // Status polling starts after the event consumer has been launched.
        startStatusPolling()
    }

    fun resetConnectionStatus() {
        // Replaces the current status with a default ConnectionStatus.
        eventFlow.update { ConnectionStatus() }
    }

    override suspend fun pressK2AndK4() {
        requestSender.queue(CardCommands.KeyPressCommand(Key.combine(Key.K2, Key.K4)))
    }

    override suspend fun changeTariff(
        tariff: Tariff2,
        fixedPrice: Money?
    ): Meter {
        val commands: MutableList<app.protocol.Command> = mutableListOf()
        val state = getMeterStatus()
        // If the meter is stopped, K4 is pressed before the tariff change and OP after it. The
        // same state value decides both, so the presses always come as a pair.
        if (state.isStopped) {
            commands.add(CardCommands.KeyPressCommand(Key.fromKey(Key.K4)))
        }
        // A fixed price tariff needs a price and a rolling tariff must not have one. Either
        // mismatch throws before anything is queued.
        if (tariff.isFixedPrice) {
            if (fixedPrice == null) {
                throw ApiException("Fixed price tariff without fixed price provided not allowed")
            } else {
                val price = fixedPrice.toPriceResult()
                // The fare flag is queued before the tariff change command.
                commands.add(CardCommands.FareFlagCommand(price.toString()))
                commands.add(CardCommands.TariffChangeCommand(tariff.toByteValue(), UnsignedInt(0)))
            }
        } else {
            if (fixedPrice != null) {
                throw ApiException("Rolling tariff with fixed price provided not allowed")
            } else {
                commands.add(CardCommands.TariffChangeCommand(tariff.toByteValue(), UnsignedInt(0)))
            }
        }
        if (state.isStopped) {
            commands.add(CardCommands.KeyPressCommand(Key.combine(Key.OP)))
        }

        // ReadBlockCommand is queued last so that the single expected response is the Trip after
        // the change.
        commands.add(CardCommands.ReadBlockCommand())
        val response = requestSender.queueMultiple(commands)
        // No responses gives null, which throws below. More than one response, or one that is not
        // a Trip, throws here.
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

    private var pendingPriceFlow: MutableStateFlow<QuanetroInformation?>

    fun observeState(): StateFlow<ConnectionStatus> {
        return eventFlow.asStateFlow()
    }

    override suspend fun closeShift(breakTimeMinutes: Int): Timestamped {
        val commands: MutableList<app.protocol.Command> = mutableListOf()
        // The break time is sent only on firmware with extended shifts. It is converted to an
        // unsigned short.
        if (getFirmware().supportsExtendedShifts()) {
            commands.add(ExtendedShiftCommand(breakTime = breakTimeMinutes.toUnsignedShort(), reserved = UnsignedInt(0)))
        }
        commands.add(CardCommands.CardStatusCommand())
        commands.add(CardCommands.ReceiptGroupCommand())
        commands.add(CardCommands.ReadSettingsCommand())
        val queued = requestSender.queueMultiple(commands)
        // Only the last ShiftDetails among the responses is used, and the shift fails if there is
        // none.
        val shiftResult = queued.responses.lastOrNull { it is ShiftDetails } as? ShiftDetails
        if (shiftResult == null) {
            throw ApiException("Failed to retrieve shift.")
        }
        return shiftResult.toRecord()
    }

    fun decimalDigitCount(): Int {
        // Returns 0 when the digits are not cached yet.
        return decimalDigitsCache.value?.digits?.toInt() ?: 0
    }

    override suspend fun emptyClosedShifts(): Flow<ShiftProgress> {
        return if (getFirmware().hasShiftList()) {
            gardariaShiftAPI.emptyClosedShiftsWithShiftList()
        } else {
            gardariaShiftAPI.emptyClosedShiftsWithoutShiftList()
        }
    }
}
