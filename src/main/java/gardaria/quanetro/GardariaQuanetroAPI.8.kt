package gardaria.quanetro

import api.ApiException
import api.TerminalApi
import app.logging2.ReceiptLabels
import app.messages.MeterMessage
import app.messages.MeterState
import app.messages.OpenedShiftDetails
import app.messages.ShiftReport
import app.messages.TripDetail
import app.protocol.DeviceInfo
import app.protocol.Key
import app.protocol.TaxiState
import app.protocol.UnsignedInt
import app.protocol.formatAmount
import app.session2.AppConfig
import gardaria.printer.ConnectionStatus
import gardaria.printer.PrinterChannel
import coroutines.j0_2
import mr.b0_2
import mr.i_2
import mr.w_2
import mr.x_2
import protocol.ExtendedSettings
import protocol.TripAmounts
import quanetro.Meter
import quanetro.MeterDetails
import quanetro.Money
import quanetro.PriceItem
import quanetro.Receipt
import quanetro.Timestamped
import quanetro.Trip

// This excerpt covers the fields of GardariaQuanetroAPI, its companion and private callbacks
// class, trip ending, and the reads for firmware, meter details, meter and open shift summary.
// Used here, declared in other parts:
//   private fun buildFare(price: Money): UnsignedInt
//   private suspend fun fetchMeterState(): ReceiptLabels
//   private suspend fun endTrip(payment: Receipt): Trip
//   private suspend fun endTripNor(payment: Receipt): Trip
//   private suspend fun fetchSettings(useCache: Boolean): GeneralInformation
//   private fun buildPriceSettings(): DecimalDigits
internal class GardariaQuanetroAPI : TerminalApi() {
  private var lastMessage: MeterMessage? = null
  private var lastFetchTime: Long = 0L
  private val appConfig: AppConfig
  private val quanetroClient: PrinterChannel
  private val gardariaShiftAPI: GardariaShiftClient
  private val scope: j0_2
  private val features: TerminalApi.Features
  private val tripRecorder: TripRecorder
  private val meterClient: PaymentHelper
  private val dispatcher: MessageDispatcher
  private var priceItems: List<PriceItem> = emptyList()
  private val mutableConnected: w_2<Boolean>
  override val isConnected: i_2<Boolean>
  private val mutableKeyState: w_2<Key>
  val keyState: b0_2<Key>
  private var connectionStatus: x_2<ConnectionStatus>? = null
  private val rawVehicleState: CachedValue<MeterState>
  private val cachedTariff: CachedValue<ShiftReport>
  private val alarmEventLog: CachedValue<ExtendedSettings>
  private val balanceCache: CachedValue<TripAmounts>
  private val vehicleCache: CachedValue<TripDetail>
  private val openShiftCache: CachedValue<OpenedShiftDetails>

  companion object

  private inner class QuanetroCallbacks : PaymentHelper.Backend {

    override suspend fun fetchCompanyDetails(): ReceiptLabels = fetchMeterState()

    override suspend fun sendPriceRequest(price: Money): UnsignedInt = buildFare(price)
  }

  /**
   * Norway firmware ends the trip through endTripNor and every other firmware through endTrip, so
   * the firmware read happens before each payment.
   */
  override suspend fun processPayment(payment: Receipt): Trip =
    if (getFirmware().isNorway) endTripNor(payment) else endTrip(payment)

  override suspend fun getFirmware(useCache: Boolean): DeviceInfo {
    // Only IllegalArgumentException is rewrapped as ApiException; any other failure from
    // fetchSettings propagates unchanged.
    try {
      return fetchSettings(useCache).firmwareDetails
    } catch (ex: IllegalArgumentException) {
      throw ApiException("Failed to resolve firmware. Exception: $ex")
    }
  }

  suspend fun getMeterDetails(useCache: Boolean): MeterDetails {
    val tripDetail = vehicleCache.getOrThrow()
    val vehicle = rawVehicleState.getOrThrow(useCache)
    val tariff = cachedTariff.getOrThrow(useCache)
    val distV = formatAmount(tariff.vehicleRef.toInt(), buildPriceSettings())
    val distM = formatAmount(vehicle.duration.toInt(), buildPriceSettings())

    // The trip number passed on is the stored one plus one, so a stored 41 becomes "42". When
    // statusB is null, operatorRef plus one is used instead.
    return MeterDetails(
      tariff.serviceRef?.toLong()?.toString(),
      tariff.statusA?.toLong()?.toString(),
      (tripDetail.tripNumber.toLong() + 1).toString(),
      tariff.statusB?.toString() ?: (tariff.operatorRef.toLong() + 1).toString(),
      tariff.meterStatus.toRideStatus(),
      tariff.tariff,
      vehicle.previousTrip.toInt(),
      if (tariff.firstTrip.toInt() != 1) tariff.trip.toInt() else null,
      distV,
      distM,
      distV.subtract2(distM),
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
    // uses rawVehicleState.
    if (getFirmware().isNorway) {
      val tariff = alarmEventLog.getOrThrow(useCache)
      val bal = balanceCache.getOrThrow(useCache)
      val total = formatAmount(tariff.endTime.toInt(), buildPriceSettings())
      val earnings = formatAmount(bal.totalEarnings, buildPriceSettings())
      // previous is the total less earnings and is computed on the formatted amounts.
      val previous = total.subtract2(earnings)
      val dayStart = formatAmount(tariff.dayNumber.toInt(), buildPriceSettings())
      val vat = formatAmount(bal.vatRate, buildPriceSettings())
      val taxiStart = formatAmount(tariff.taxiCount.toInt(), buildPriceSettings())
      val extras = formatAmount(bal.extrasAmount, buildPriceSettings())

      // In this branch the detail is always built, whatever the detailed flag says.
      val detail = MeterDetails(
        tariff.fareId.toLong().toString(),
        tariff.fareFileDate.toString(),
        tariff.fareTable.toString(),
        tariff.fareTableId.toString(),
        tariff.rideStatus,
        tariff.paymentType,
        tariff.fareTableIndex.toInt(),
        tariff.extraRates.toInt(),
        total,
        previous,
        earnings,
        dayStart,
        dayStart.subtract2(vat),
        vat,
        taxiStart,
        taxiStart.subtract2(extras),
        extras,
        emptyList()
      )
      // The first amount subtracts totalEarnings from endTime as raw integers before formatting,
      // so 1500 and 200 format 1300.
      return Meter(
        TaxiState.fromValue(tariff.tariffTable.toByte()).toRideStatus(),
        toNormalized(tariff.extraRates),
        formatAmount(tariff.endTime.toInt() - bal.totalEarnings, buildPriceSettings()),
        formatAmount(tariff.dayNumber.toInt(), buildPriceSettings()),
        formatAmount(tariff.taxiCount.toInt(), buildPriceSettings()),
        tariff.paymentType,
        detail,
        tariff.flags()
      )
    } else {
      // Details, which need three extra reads, are fetched only when detailed is true.
      val extended = if (detailed) getMeterDetails(useCache) else null
      val d = rawVehicleState.getOrThrow()
      return Meter(
        d.meterStatus.toRideStatus(),
        toNormalized(d.nextTrip),
        formatAmount(d.duration.toInt(), buildPriceSettings()),
        formatAmount(d.startValue.toInt(), buildPriceSettings()),
        formatAmount(d.endValue.toInt(), buildPriceSettings()),
        d.tariff,
        extended,
        d.flags()
      )
    }
  }

  override suspend fun getSummary(useCache: Boolean): Timestamped? {
    // A null cache result returns null instead of throwing, unlike the getOrThrow reads above.
    val shiftData = openShiftCache.getOrUpdate(useCache) ?: return null
    return shiftData.toShiftDetails()
  }
}
