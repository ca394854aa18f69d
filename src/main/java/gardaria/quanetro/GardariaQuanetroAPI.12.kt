/*
 * Connects a terminal, reached through a printer channel, to TerminalApi and to shift emptying.
 * Outgoing requests go through a queued client built on the channel. That client calls back into
 * this class through a handler for fares and company details. Shift uploads and bucket clearing
 * run through an inner delegate that is handed to EmptyShiftBehaviour. Four named caches each wrap
 * a loader for header, label, trip and trip-amount values.
 */
package gardaria.quanetro

import api.ApiException
import api.TerminalApi
import app.logging2.Log2
import app.logging2.ReceiptLabels
import app.messages.EmptiedShifts
import app.messages.SignedShiftData
import app.messages.TransporterHeader
import app.messages.Trip
import app.protocol.Key
import app.protocol.UnsignedInt
import app.session2.AppConfig
import gardaria.printer.PrinterChannel
import gardaria.quanetro.EmptyShiftBehaviour.ShiftApi
import gardaria.quanetro.EmptyShiftBehaviour.ShiftException
import gardaria.quanetro.QuanetroClient.RequestHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import protocol.ShiftEmptiedFlagCommand
import protocol.TripAmounts
import quanetro.Money

class GardariaQuanetroAPI internal constructor(
    settingsProvider: (() -> AppConfig)?,
    allAPIs: PrinterChannel?,
    private val channel: PrinterChannel,
    private val gardaria: GardariaShiftClient,
    protected val scope: CoroutineScope
) : TerminalApi() {

    /**
     * Settings are read once, at construction. A null provider throws IllegalStateException before
     * any later property is initialised.
     */
    private val settings = settingsProvider?.invoke()
        ?: error("GardariaQuanetroAPI requires settings.")

    private val handler = QuanetroCallbacks()
    /**
     * The handler property must be initialised above this line, because properties initialise top
     * to bottom and the client receives it here.
     */
    private val stateMachine = QueuedQuanetroClient(channel, handler, settings)
    /**
     * allAPIs is asserted non-null here, so passing null throws NullPointerException during
     * construction even though the parameter type allows it.
     */
    private val callbacks = EmptyShiftBehaviour(GardariaEmptyShiftDelegate(gardaria), allAPIs!!, scope, settings)
    private val printerOptions: Flow<Boolean> = settings.printerOptions
    private val events = MutableStateFlow(Key())

    private val tariffCache: CachedValue<TransporterHeader> = CachedValue("CachedTariff") { fetchTransporterHeader(it) }
    private val labelCache: CachedValue<String> = CachedValue("CachedLabel") { fetchLabel(it) }
    private val dataCache: CachedValue<Trip> = CachedValue("CachedGeneralInformation") { fetchTrip(it) }
    private val dataChunksCache: CachedValue<TripAmounts> = CachedValue("CachedDataRecordSet") { fetchTripAmounts(it) }
    private val concurrencyGuard = Mutex()

    companion object

    private inner class GardariaEmptyShiftDelegate(shiftAPI: GardariaShiftClient) : ShiftApi {
        private val api = shiftAPI
        private var closed = false

        /**
         * Picks the upload path by concrete subtype. Any other SignedShiftData subtype returns
         * without uploading or throwing.
         */
        override suspend fun uploadShift(shiftData: SignedShiftData) {
            if (shiftData is SignedShiftData.Sve06Data) {
                // Meter state is fetched before the header. If both would fail, the caller gets
                // the "resolve" message. Its vehicleId is passed into the upload.
                val sveMetadata = try {
                    fetchMeterState()
                } catch (e: ApiException) {
                    throw ShiftException.QuanetroShiftException("Failed to upload shift. Could not resolve general information.", e)
                }
                val receiptLabels = try {
                    tariffCache.getOrThrow(false)
                } catch (e: ApiException) {
                    throw ShiftException.QuanetroShiftException("Failed to upload shift. Could not get general information.", e)
                }
                val organizationNumber = receiptLabels.organizationNumber

                // An empty organization number stops the upload before the client is called, and
                // the whole header goes into the message.
                if (organizationNumber.isEmpty()) {
                    throw ShiftException.QuanetroShiftException("Could not parse organization number from receipt header data. Receipt header data: " + receiptLabels)
                }

                try {
                    api.uploadVehicleShift(shiftData, sveMetadata.vehicleId, organizationNumber, receiptLabels.organizationName.trim())
                } catch (t: GardariaClientException) {
                    throw ShiftException.ApiShiftException("Failed to upload SVE06 shift data", t)
                }

            } else if (shiftData is SignedShiftData.SveData) {
                try {
                    api.uploadShiftRecord(shiftData)
                } catch (t: GardariaClientException) {
                    throw ShiftException.ApiShiftException("Failed to upload SVM05 shift data: ", t)
                } catch (e: Exception) {
                    throw ShiftException.ApiShiftException("Unexpected exception: Failed to upload SVM05 shift data\n", e)
                }
            }
        }

        override suspend fun clearShift(bucket: Byte) {
            // The command is queued without waiting for a reply, so closed becomes true once it is
            // queued, not when it is acknowledged.
            stateMachine.queueNoResponse(ShiftEmptiedFlagCommand(bucket = bucket))
            closed = true
        }

        override suspend fun getEmptiedShifts(): EmptiedShifts {
            // Each read clears the flag set by clearShift. This path uses fetchFresh(0L), while
            // isShiftEmptied reads its shift list through fetchCached.
            closed = false
            val shiftIDMapping = fetchFresh(0L)
            println("getEmptiedShifts():\n$shiftIDMapping")
            return shiftIDMapping
        }

        // Only a zero bucket needs the per-shift check; otherwise every shift counts as emptied.
        override suspend fun isShiftEmptied(shiftID: UnsignedInt): Boolean {
            val shiftIdMap = getEmptiedShifts()
            // The first zero bucket decides the result. For example, buckets [3, 0] skip the 3 and
            // decide on the 0, while [5] or an empty list falls through to true.
            shiftIdMap.buckets.forEach { bucket ->
                if (bucket.toInt() == 0) {
                    if (!getFirmware().supportsEmptiedShifts()) return false

                    // If shiftID is not among items, indexOf yields -1 and that index is passed to
                    // isBucketFilled. An IllegalArgumentException from it is logged and counted as
                    // not emptied.
                    val activeShiftIDs = fetchCached(20000L)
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
     * Routes the queued client's calls to the outer class's buildFare and fetchReceiptLabels.
     */
    private inner class QuanetroCallbacks : RequestHandler {
        override suspend fun sendPriceRequest(price: Money): UnsignedInt = buildFare(price)
        override suspend fun fetchCompanyDetails(): ReceiptLabels = fetchReceiptLabels()
    }
}
