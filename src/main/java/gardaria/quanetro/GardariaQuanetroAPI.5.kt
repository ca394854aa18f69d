package gardaria.quanetro

import api.ApiException
import api.TerminalApi
import app.logging2.ReceiptLabels
import app.messages.DataRecordSet
import app.messages.DecimalDigits
import app.messages.EmptiedShifts
import app.messages.GeneralInformation
import app.messages.ShiftReport
import app.messages.StatusRequest
import app.messages.TransporterHeader
import app.messages.TripDetail
import app.protocol.Command
import app.protocol.Country
import app.protocol.Key
import app.protocol.TaxiState
import app.protocol.UnsignedInt
import app.session2.AppConfig
import gardaria.printer.PrinterChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import protocol.CardCommands
import protocol.EmptiedFlagsCommand
import protocol.ShiftNumbersCommand
import protocol.TripAmounts
import quanetro.LightModes
import quanetro.Money
import quanetro.PriceItem
import quanetro.Receipt
import quanetro.RoofLightSettings
import quanetro.Trip
import java.util.concurrent.atomic.AtomicReference

class GardariaQuanetroAPI : TerminalApi() {

	private inner class QuanetroCallbacks :
		PaymentHelper.Backend {

		override suspend fun sendPriceRequest(price: Money): UnsignedInt = buildFare(price)

		override suspend fun fetchCompanyDetails(): ReceiptLabels = getLocalization()
	}

	private lateinit var callbacks: TerminalApi.ShiftState

	private lateinit var quanetroClient: PrinterChannel

	private lateinit var gardariaShiftAPI: GardariaShiftClient

	private lateinit var scope: CoroutineScope

	private lateinit var settings: AppConfig

	private lateinit var requestSender: QueuedQuanetroClient

	private lateinit var meterClient: PaymentHelper

	private lateinit var extras: List<PriceItem>

	private lateinit var alarmStatus: Flow<Boolean>

	private lateinit var eventFlow: MutableSharedFlow<Key>

	private var currentTariff: LightModes? = null

	private lateinit var activeTripRef: AtomicReference<RoofLightSettings?>

	private lateinit var lock: Mutex
	private lateinit var lock2: Mutex

	private var cachedMeter: EmptiedShifts? = null
	private var lastFetchTime: Long = 0L

	private var lastShiftList: DataRecordSet? = null
	private var lastRefreshTime: Long = 0L

	private lateinit var cachedMeterSettings: CachedValue<TransporterHeader>
	private lateinit var cachedLabel: CachedValue<String>
	private lateinit var cachedDeviceInfo: CachedValue<GeneralInformation>
	private lateinit var cachedTariff: CachedValue<ShiftReport>
	private lateinit var balanceCache: CachedValue<TripAmounts>
	private lateinit var vehicleCache: CachedValue<TripDetail>

	/**
	 * Builds one batch so the end-of-trip key presses, payment requests and the final reads are
	 * sent in this order through a single queueMultiple call. The whole batch must yield exactly
	 * one TripDetail; none, several or another type throws ApiException.
	 */
	private suspend fun endTripSweden(
		payment: Receipt
	): Trip {

		val queue = mutableListOf<Command>()

		queue += CardCommands.KeyPressCommand(
			key = Key.keyOf(Key.K4)
		)

		queue += meterClient.parseIPuepResponse(payment)

		// Build requests
		queue
			.addAll(
				meterClient.createSetPaymentRequests(payment)
			)

		// A credit card receipt sends OP twice in total: this press plus the unconditional one
		// below.
		if (payment is Receipt.CreditCardReceipt) {
			queue += CardCommands.KeyPressCommand(
				key = Key.keyOf(Key.OP),
				expectResponse = true,
			)
		}

		queue += CardCommands.KeyPressCommand(
			key = Key.keyOf(Key.OP),
			expectResponse = true,
		)

		// The read and status commands close the batch, after the payment has been applied.
		queue += CardCommands.ReadTariffCommand()
		queue += CardCommands.StatusRequestCommand()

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

		// Decimal digits come from cached device info, so this makes no extra request to the
		// meter.
		return Trip.fromTripDetail(
			details,
			buildPriceSettings()
		)
	}

	/**
	 * Returns the cached EmptiedShifts while it is at most freshDurationMs old. For example,
	 * fetched at 10_000 ms with freshDurationMs 5_000, a call at 15_000 reuses it and one at
	 * 15_001 refetches. The mutex makes concurrent callers wait for one refresh and then share its
	 * result instead of each querying the meter.
	 */
	private suspend fun ensureUpdatedEmptiedShifts(
		freshDurationMs: Long
	): EmptiedShifts {

		return lock.withLock {

			val now = System.currentTimeMillis()

			// The initial lastFetchTime of 0 never serves a value by itself, because cachedMeter
			// is still null until the first fetch.
			if (now - lastFetchTime <= freshDurationMs &&
				cachedMeter != null
			) {
				return@withLock cachedMeter!!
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

			val meter =
				result ?: throw ApiException("No response from quanetro client")

			cachedMeter = meter
			// Age is measured from when the response arrived, not from when the request was sent.
			lastFetchTime = System.currentTimeMillis()
			println("Refreshed")

			meter
		}
	}

	/**
	 * Same freshness rule as ensureUpdatedEmptiedShifts, but guarded by lock2. That way a
	 * shift-list refresh and an emptied-flags refresh never wait on each other.
	 */
	private suspend fun ensureUpdatedShiftList(
		freshDurationMs: Long
	): DataRecordSet {

		return lock2.withLock {

			val now = System.currentTimeMillis()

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

			val meter =
				result ?: throw ApiException("No response from quanetro client")

			lastShiftList = meter
			lastRefreshTime = System.currentTimeMillis()

			meter
		}
	}

	private suspend fun fetchSettings(useCache: Boolean = true): GeneralInformation {
		return cachedDeviceInfo.getOrThrow(useCache)
	}

	private suspend fun getLocalization(): ReceiptLabels {
		return when (getFirmware().country) {
			Country.Sweden -> ReceiptLabels.SwedishReceiptLabels.instance
			else -> ReceiptLabels.SwedishReceiptLabels.instance
		}
	}

	/**
	 * Not cached: every call sends ReadMeterCommand and needs exactly one StatusRequest back.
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
	 * Reads only what is already cached and never triggers a fetch. It falls back to Cents when
	 * device info has not been loaded yet or carries no digit setting.
	 */
	private fun buildPriceSettings(): DecimalDigits {
		return cachedDeviceInfo
			.value
			?.moneyDecimalDigits
			?: DecimalDigits.Cents
	}

	companion object {}

}
