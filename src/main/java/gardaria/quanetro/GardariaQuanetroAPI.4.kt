/*
 * Adapts a taxi meter, reached through a printer channel, to the TerminalApi contract. `start`,
 * `stop`, `connect` and `disconnect` set the shift and status state flows directly, while
 * `updateConnection` merges partial hardware, response and printer-online flags into one
 * connection status. `connect` launches the channel connection and a loop that forwards queued
 * results to the shift client. It then waits for a first general-information exchange before
 * binding the callbacks and watching status. Outgoing commands go through `requestSender`:
 * `sendLightControl` derives both roof lights from tariff mode and meter state, and `endTripNor`
 * sends a single batch and turns its one TripDetail reply into a Trip.
 */
package gardaria.quanetro

import app.messages.GeneralInformation
import app.messages.OpenedShiftDetails
import app.messages.ReservedRecordH
import app.messages.TransporterHeader
import app.messages.TripDetail
import api.ApiException
import api.TerminalApi
import app.logging2.Log2
import app.protocol.Key
import app.protocol.TaxiState
import app.protocol.QuanetroCommand
import app.protocol.QuanetroCommand.ExtraAmountCommand
import app.protocol.QuanetroCommand.KeyPressCommand
import app.protocol.QuanetroCommand.LightControlCommand
import app.protocol.QuanetroCommand.ReadTariffCommand
import app.protocol.QuanetroCommand.TaxiAmountCommand
import protocol.TripAmounts
import app.protocol.toMoney
import app.session2.AppConfig
import app.util2.Retry
import gardaria.printer.ConnectionStatus
import gardaria.printer.PrinterChannel
import gardaria.printer.PrinterMessage
import java.math.BigDecimal
import java.util.concurrent.atomic.AtomicReference
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withTimeout
import quanetro.LightMode
import quanetro.LightModes
import quanetro.Money
import quanetro.PriceItem
import quanetro.Receipt
import quanetro.RoofLightSettings
import quanetro.QuanetroInformation
import quanetro.Trip

/**
 * Taxameter api for Gardaria.
 */
class GardariaQuanetroAPI(

  ) :
  TerminalApi() {

  companion object {
    private const val TAG = "GardariaQuanetroAPI"
  }

  /**
   * Read by the AUTO branches of `sendLightControl`, where null means both lights are switched
   * off.
   */
  private var meterState: TaxiState? = null
  private var currentShift: QuanetroInformation? = null
  private var lastUpdateMillis: Long = 0L

  private val requestHandler = QuanetroCallbacks()

  private lateinit var settings: AppConfig
  private lateinit var quanetroClient: PrinterChannel
  private lateinit var gardariaShiftAPI: GardariaShiftClient
  private lateinit var requestSender: QueuedQuanetroClient
  private var scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

  private lateinit var priceItems: List<PriceItem>
  private lateinit var onlineFlow: Flow<Boolean>
  private lateinit var keyFlow: MutableSharedFlow<Key>

  private lateinit var currentTariff: LightModes

  private lateinit var activeTripRef: AtomicReference<RoofLightSettings>
  private lateinit var cachedMeterSettings: CachedValue<TransporterHeader>
  private lateinit var balanceCache: CachedValue<TripAmounts>
  private lateinit var lastCompletedTripExCache: CachedValue<ReservedRecordH>
  private lateinit var openShiftCache: CachedValue<OpenedShiftDetails>

  private lateinit var pendingPriceFlow: MutableStateFlow<QuanetroInformation?>
  private lateinit var informationFlow: SharedFlow<QuanetroInformation>

  private val shiftStateFlow = MutableStateFlow(TerminalApi.ShiftState.None)

  private val statusFlow = MutableStateFlow(TerminalApi.Status.Unknown)

  private var connectionFlow: MutableStateFlow<ConnectionStatus> = MutableStateFlow(
    ConnectionStatus(
      started = false,
      connected = false,
      hasResponse = false,
      printerOnline = false
    )
  )

  override fun shiftStateFlow(): Flow<TerminalApi.ShiftState> = shiftStateFlow

  override fun statusStateFlow(): Flow<TerminalApi.Status> = statusFlow

  private lateinit var lock: Mutex

  private lateinit var lock2: Mutex

  /**
   * Reads the cached meter header with `getOrUpdate(false)` and converts it with
   * `CompanyDetails.get`; the bound callbacks use this when the meter asks for company details.
   */
  private suspend fun fetchMeterState(): CompanyDetails =
    this.cachedMeterSettings.getOrUpdate(false).run {
      CompanyDetails.get(this)
    }

  /**
   * Bound to the channel in `connect` once `waitForConnection` has returned; price requests are
   * answered by local conversion without going through the request queue.
   */
  private inner class QuanetroCallbacks : QuanetroRequests.RequestHandler {

    override suspend fun sendPriceRequest(price: Money) = price.toPriceResult()

    override suspend fun fetchCompanyDetails(): CompanyDetails = fetchMeterState()

  }

  private fun publishResult(value: QuanetroInformation) {
    pendingPriceFlow.update { value }
  }

  /**
   * Only Started counts here, while `isConnected` also accepts Online, so right after `connect`
   * (which sets Online) `isConnected` is true but `isStarted` is false.
   */
  override fun isStarted() = statusFlow.value == TerminalApi.Status.Started

  override fun isConnected() = statusFlow.value.let {
    it == TerminalApi.Status.Started || it == TerminalApi.Status.Online
  }

  override fun isOpen() = shiftStateFlow.value == TerminalApi.ShiftState.Open

  override fun requestShiftClient(): ShiftClient = this

  override fun requestQuaneTroClient() = this

  override fun requestBreakClient(): BreaksClient = this

  override fun requestCurrencyClient(): CurrencyClient? = this

  override fun requestReceiptClient(): ReceiptClient? = null

  override fun hasBreakClient(): Boolean = true

  override fun hasCurrencyClient(): Boolean = true

  override fun hasReceiptClient(): Boolean = false

  /**
   * `updateConnection` never changes the `started` field, so this call only sets the three flags
   * passed to it.
   */
  override fun start() {
    shiftStateFlow.update { ShiftState.Open }
    statusFlow.update { TerminalApi.Status.Started }
    scope.launch {
      updateConnection(hwResponse = true, connectionResponse = true, printerOnline = true)
    }
  }

  override fun stop() {
    shiftStateFlow.update { ShiftState.None }
    statusFlow.update { TerminalApi.Status.Disconnected }
    scope.launch {
      updateConnection(false)
    }
  }

  override val meterInformationFlow: SharedFlow<QuanetroInformation> get() = informationFlow

  /**
   * The scope, retry count and delay are ignored; the result is always the same single identifier.
   */
  override suspend fun findTerminal(scope: CoroutineScope, retryCount: Int, retryDelay: Duration): List<DeviceIdentifier> = listOf(
    DeviceIdentifier(
      "com.newpos.mposgzc.mpos70.A8",
      false,
      "AHTFG"
    )
  )

  /**
   * The cast throws if settings is null or not an AppConfig, and this happens before any flow is
   * updated.
   */
  override fun connect(scope: CoroutineScope, acquireClient: AcquireClient, device: DeviceIdentifier, settings: Settings?) {
    Log2.get().debug(TAG, "Requesting connection to device $device")
    this.settings = settings as AppConfig
    val quanetroClient = this.quanetroClient

    // These flows are set at once, before the channel has actually connected or answered.
    this.shiftStateFlow.update { TerminalApi.ShiftState.Open }
    this.statusFlow.update { TerminalApi.Status.Online }

    // All three coroutines run in the caller's scope, not in this class's own scope, so they stop
    // when the caller's scope is cancelled.
    scope.launch {
      quanetroClient.connect(acquireClient)
    }

    scope.launch {
      requestSender.processResults {
        gardariaShiftAPI.handleResponse(it)
      }
    }

    Log2.get().debug(TAG, "GardariaQuanetroAPI connected to printer ${this.quanetroClient.javaClass.name}")

    // `waitForConnection` also returns after giving up, so binding and monitoring go ahead even
    // when no general information arrived.
    scope.launch {
      waitForConnection()
      Log2.get().debug(
        TAG,
        "Got fullstate $meterState"
      )
      Log2.get().debug(TAG, requestHandler.toString())
      quanetroClient.bind(requestHandler)
      // Passing null for `connectionResponse` leaves `hasResponse` unchanged, so status reports
      // only move the `printerOnline` flag.
      quanetroClient.monitorStatus {
        updateConnection(
          connectionResponse = null,
          printerOnline = it
        )
      }
      // Each message heard on the channel marks that the meter has answered.
      quanetroClient.listen {
        updateConnection(connectionResponse = true)
      }
    }
  }

  /**
   * A null argument keeps the previous value of its flag, but a disconnected state always clears
   * `hasResponse`. For example, with hasResponse=true, calling `updateConnection(false)` gives
   * connected=false and hasResponse=false.
   */
  private suspend fun updateConnection(
    hwResponse: Boolean? = null,
    connectionResponse: Boolean? = null,
    printerOnline: Boolean? = null
  ) {
    connectionFlow.update {
      ConnectionStatus(
        started = it.started,
        connected = hwResponse ?: it.connected,
        hasResponse = connectionResponse ?: it.hasResponse,
        printerOnline = printerOnline ?: it.printerOnline
      ).let {
        // update we are offline when we have no connection
        if (!it.connected) it.copy(hasResponse = false)
        else it
      }
    }
  }

  /**
   * The flow updates below happen synchronously, while the connection update runs later in the
   * coroutine, so observers can see Disconnected before the connection status changes.
   */
  override fun disconnect() {
    scope.launch {
      updateConnection(false)
    }
    shiftStateFlow.update { TerminalApi.ShiftState.None }
    statusFlow.update { TerminalApi.Status.Disconnected }
  }

  /**
   * For example, with AUTO on both lights and meterState CURRENT_PRICE with no breaks, the top
   * light is true and the extra light is false.
   */
  private suspend fun sendLightControl() {
    val state = activeTripRef.get()

    // In AUTO mode, ZERO and AFTER_PRICE give null. Any mode other than AUTO or COMMAND also gives
    // null.
    val topLightState = when (currentTariff.roofLightMode) {
      LightMode.AUTO -> when (meterState) {
        null -> false
        TaxiState.CURRENT_PRICE -> true
        TaxiState.START_PRICE -> false
        TaxiState.GIVE_ROUTE -> false
        TaxiState.ZERO -> null
        TaxiState.AFTER_PRICE -> null
      }

      LightMode.COMMAND -> state.roofLight
      else -> null
    }

    val topRightState = when (currentTariff.extraLightMode) {
      LightMode.AUTO -> {
        when (meterState) {
          null -> false
          // While a price is running, the extra light is on only if `countBreaks()` returns
          // nonzero.
          TaxiState.CURRENT_PRICE -> countBreaks() != 0
          TaxiState.START_PRICE -> true
          TaxiState.GIVE_ROUTE -> true
          TaxiState.ZERO -> true
          TaxiState.AFTER_PRICE -> false
        }
      }

      LightMode.COMMAND -> state.extraRoofLight
      else -> null
    }

    // Sent with `queueNoResponse`, so nothing confirms that the meter applied the light settings.
    requestSender.queueNoResponse(
      LightControlCommand(
        RoofLightSettings(
          topLightState,
          topRightState
        )
      )
    )
  }

  private suspend fun waitForConnection() {

    // Up to 3 attempts, each limited to 10 seconds, and each asking for the general-information
    // message.
    val result = Retry.upTo(3) { context ->
      Log2.get().debug(TAG, "Waiting for connection... ${context.attempt}/${context.maxAttempts} ")
      withTimeout(10000L) {
        context.success(requestSender.queueResponse { GeneralInfo })
      }
    }

    // When every attempt fails, only the first error is logged and the method returns without
    // calling `applyMessage`.
    val response: GeneralInformation = result.fire {
      Log2.get().debug(TAG, "Got connection error ${it.first()}. Message will be empty")
      null
    } ?: return

    applyMessage(response)
  }

  /**
   * Sums the extra prices, so extras of 20 and 30 give 50. In Norway it also adds the fixed amount
   * from the balance cache, converted with the current price settings.
   */
  private suspend fun createExtraRequest(extras: List<PriceItem>): PrinterMessage {
    var totalTip = extras.fold(Money.zero()) { sum, extra -> sum + extra.price }
    val currency = getFirmware()

    if (currency.isNorway()) {
      val tripamounts = balanceCache.getOrUpdate()
      totalTip += tripamounts.fixedAmount.toMoney(
        buildPriceSettings()
      )
    }

    // `toInt()` drops the fraction, so 99999.50 passes this check while 100000 throws.
    if (totalTip.amount.toInt() > 99999) {
      throw ApiException("Total extras is too big, max is 99999")
    }

    return ExtraAmountCommand(
      priceSum = totalTip.toPriceResult(),
      paymentType = 5
    )
  }

  /**
   * Builds one batch in this order: an optional tip, then extras, then a card command, then an OP
   * key press that expects a response, then a tariff read.
   */
  private suspend fun endTripNor(payment: Receipt): Trip {
    val batch = ArrayList<Any>()

    // A tip command is added only for a positive tip; zero or negative tips are left out of the
    // batch.
    if (payment.tip.amount > BigDecimal.ZERO) {
      batch += TaxiAmountCommand(payment.tip.toPriceResult())
    }

    batch += createExtraRequest(payment.extras)

    when (payment) {
      is Receipt.CashReceipt -> {
        batch += QuanetroCommand.createCardCommand("00000000000000000000", "0000")
      }

      is Receipt.CreditCardReceipt -> {
        // Every masked 'X' in the card number is replaced by '1' before the number is sent.
        batch += QuanetroCommand.createCardCommand(payment.cardNumber.replace('X', '1'), "0000")
      }

      is Receipt.PrepaidBadgeReceipt -> {
        batch += QuanetroCommand.createCardCommand("2222222222220000", "0000")
      }

      else -> {
        batch += QuanetroCommand.createCardCommand("3333333333330000", "0000")
      }
    }

    batch += KeyPressCommand(Key.of(Key.OP), expectResponse = true)
    batch += ReadTariffCommand()

    val msg = requestSender.queueMultiple(batch)

    val response = msg.responses

    // Accepts exactly one response, and it must be a TripDetail. An empty list ends in the "No
    // response" exception, and two or more responses throw at once.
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

    // The TripDetail is converted with freshly built price settings, the same ones the extras
    // request uses.
    return Trip.get(message, buildPriceSettings())
  }

}
