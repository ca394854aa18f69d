package gardaria.quanetro

import api.Event2
import api.TerminalApi
import app.logging2.Log2
import app.logging2.ReceiptLabels
import app.messages.CrcHeader
import app.messages.DecimalDigits
import app.messages.GeneralInformation
import app.messages.KeyRecord
import app.messages.MeterSettings
import app.messages.OpenedShiftDetails
import app.messages.ShiftDetails
import app.messages.ShiftReport
import app.messages.StatusFlags
import app.messages.StatusRequest
import app.messages.TransporterHeader
import app.protocol.Key
import app.protocol.TaxiState
import app.protocol.UnknownMessage
import app.protocol.UnsignedInt
import app.session2.AppConfig
import app.session2.TariffMode
import gardaria.printer.ConnectionStatus
import gardaria.printer.ManagedMessage
import gardaria.printer.PrinterChannel
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import protocol.ExtendedSettings
import protocol.TripAmounts
import quanetro.LightModes
import quanetro.Money
import quanetro.PriceItem
import quanetro.RoofLightSettings

class GardariaQuanetroAPI : TerminalApi() {
    private lateinit var scope: CoroutineScope
    private lateinit var settings: AppConfig
    private lateinit var quanetroClient: PrinterChannel
    private lateinit var callbacks: TerminalApi.Callbacks
    private lateinit var requestSender: QueuedQuanetroClient
    private var meterState : TaxiState? = null
    private lateinit var meterClient: MeterClient
    private lateinit var callbacks2: Callbacks2
    private lateinit var extras: List<PriceItem>
    private lateinit var gardariaShiftAPI: GardariaShiftClient

    companion object

    /**
     * Routes MeterClient requests to this class's price conversion and meter-state lookup.
     */
    private inner class QuanetroCallbacks : MeterClient.RequestHandler
    {
        override suspend fun sendPriceRequest(price: Money): UnsignedInt {
            return toPriceResult(price)
        }

        override suspend fun fetchCompanyDetails(): ReceiptLabels {
            return fetchMeterState()
        }
    }

    /**
     * Updates caches and state for each message. Whether an event is forwarded is decided
     * separately in mapToEvent.
     */
    private suspend fun handleInternalQuanetroEvent(quanetroEvent: ManagedMessage<UnknownMessage>) {
        when (val p_ = quanetroEvent.messageData) {
            is GeneralInformation -> {
                onMeterState(p_.meterStatus)
                onGeneralInfo(p_)
            }
            is StatusRequest -> {
                onMeterState(p_.status)
            }
            is app.messages.Trip -> {
                // The cache is stored before the state callback runs, so code reacting to the
                // state change reads this trip.
                meterCache.value = p_
                onMeterState(p_.meterStatus)
                emitAlarmStatus(p_.file.alarmActive)
            }
            is ShiftReport -> {
                cachedTariff.value = p_
                onMeterState(p_.meterStatus)
                emitAlarmStatus(p_.file.alarmActive)
            }
            is TripAmounts -> balanceCache.value = p_
            is ExtendedSettings -> alarmEventLog.value = p_
            is TransporterHeader -> vehicleCache.value = p_
            is ShiftDetails -> onShiftChanged(p_)
            is KeyRecord -> eventFlow.tryEmit(p_.key)
            is StatusFlags -> {
                // When bit 1 is set the printer is treated as offline. The status is only updated
                // when it actually changes, so repeated flags emit nothing.
                if (p_.hasBit1()) {
                    if (connectionState.value.printerOnline)
                        updateConnectionStatus(printerOnline = false)
                } else {
                    if (!connectionState.value.printerOnline)
                        updateConnectionStatus(printerOnline = true)
                }
            }
        }
    }

    private suspend fun mapToEvent(quanetroEvent: ManagedMessage<UnknownMessage>): Event2<Any>? {
        val b2: Any? = when (val p_ = quanetroEvent.messageData) {
            is OpenedShiftDetails -> p_.details
            is ShiftDetails -> p_.details
            //=== meter updates ===//
            is StatusRequest -> null
            is app.messages.Trip -> {
                // In Detailed mode only ShiftReport produces a meter event and Trip produces none,
                // and outside Detailed mode it is the reverse, so one meter update never yields
                // two events.
                if (settings.endpoints == TariffMode.Detailed) null else getMeter(detailed = false)
            }
            is ShiftReport -> {
                if (settings.endpoints != TariffMode.Detailed) null else getMeter(detailed = true)
            }
            is ExtendedSettings -> getMeter()
            else -> null
        }
        // Message types with no mapped payload produce no event, and the caller gets null.
        if (b2 == null) {
            return null
        }
        // The event carries the source message's managed flag and id.
        return Event2(b2, quanetroEvent.isManaged(), quanetroEvent.messageData.messageId)
    }

    private fun toPriceResult(money: Money): UnsignedInt {
        // Converts to whole minor units for the meter's configured precision, e.g. 12.50 with
        // Cents becomes 1250 and with Mills becomes 12500.
        val priceDouble = when (buildPriceSettings()) {
            DecimalDigits.None -> money.roundToScale(0).amount.toDouble()
            DecimalDigits.Cents -> money.roundToScale(2).amount.toDouble() * 100
            DecimalDigits.Mills -> money.roundToScale(3).amount.toDouble() * 1000
        }
        return UnsignedInt(priceDouble.toInt())
    }

    private suspend fun emitAlarmStatus(alarmStatusActive: Boolean) {
        alarmStatusSource.emit(alarmStatusActive)
    }

    private suspend fun onGeneralInfo(messageData: GeneralInformation) {
        // The previous value is read before being overwritten so that a vehicle change can be
        // detected.
        var changedVehicle = cachedDeviceInfo.value
        cachedDeviceInfo.value = messageData
        if (changedVehicle?.vehicleId != messageData.vehicleId) {
            onVehicleChanged()
        }
        var info = getQuanetroInformation()
        storeResult(info)
        val breaksCount = countBreaks()
        val driverChanged = breaksCount != messageData.driverId
        if (driverChanged)
            awaitConnectionReady()
    }

    private var lastRefreshTime : Long = 0L
    private lateinit var meterCache: CachedValue<app.messages.Trip>
    private lateinit var alarmEventLog: CachedValue<ExtendedSettings>
    private lateinit var balanceCache: CachedValue<TripAmounts>
    private lateinit var lightModes: LightModes
    private lateinit var activeTripRef: AtomicReference<RoofLightSettings>
    private lateinit var vehicleCache: CachedValue<TransporterHeader>
    private lateinit var cachedTariff: CachedValue<ShiftReport>
    private lateinit var cachedLabel: CachedValue<String>
    private lateinit var checksumsCache: CachedValue<CrcHeader>
    private lateinit var cachedDeviceInfo : CachedValue<GeneralInformation>
    private lateinit var alarmStatusSource: MutableSharedFlow<Boolean>
    private lateinit var alarmStatus: Flow<Boolean>
    private lateinit var eventFlow: MutableSharedFlow<Key>
    private lateinit var connectionState: MutableStateFlow<ConnectionStatus>
    private lateinit var cachedMeterSettings: CachedValue<MeterSettings>

    private suspend fun clearExtras() {
        extras = listOf()
    }

    private suspend fun onMeterResumed() {
        val deviceInfo = getFirmware()
        val pending = deviceInfo.isPending
        // Resume work runs only when the firmware reports pending and extras exist. It is launched
        // without being awaited.
        if (pending) {
            if (extras.isNotEmpty())
                scope.launch { meterResumedCoroutine() }
        }
    }

    private suspend fun onMeterState(meterState2: TaxiState) {
        val oldState = meterState
        // Only actual transitions are logged and forwarded. On the very first report the new state
        // is passed as both old and new.
        if (oldState != meterState2) {
            Log2.logger.debug("GardariaQuanetroAPI", "OnMeterState(${oldState} -> ${meterState2})")
            meterState = meterState2
            onMeterChange(oldState ?: meterState2, meterState2)
        }
    }
}
