package gardaria.quanetro

import api.ApiException
import api.TerminalApi
import app.bytes.ByteReader
import app.bytes.MessageMapper
import app.logging2.Log2
import app.logging2.ReceiptLabels
import app.messages.BinaryPayload
import app.messages.DataRecordSet
import app.messages.SignedShiftData
import app.messages.ShiftReport
import app.messages.Trip
import app.messages.TransporterHeader
import app.protocol.HardwareModel
import app.protocol.Key
import app.protocol.UnsignedInt
import app.session2.AppConfig
import gardaria.printer.PrinterChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import protocol.ExtendedSettings
import protocol.ShiftReportCommand
import quanetro.LightModes
import quanetro.Money
import quanetro.PriceItem
import quanetro.PrinterStatus
import quanetro.QuanetroInformation

class GardariaQuanetroAPI : TerminalApi {
    private var _currentTariff: LightModes
    private val settings: AppConfig
    private val _quanetroClient: PrinterChannel
    private val _gardariaShiftAPI: GardariaShiftClient
    private val scope: CoroutineScope
    private val _callbacks: TerminalApi.ShiftState
    private val _requestHandler: QueuedQuanetroClient
    private var _extras: List<PriceItem>
    private val _alarmStatus: mr.i_2<Boolean>
    private val _meterState: mr.w_2<Key>
    private var _currentShift: QuanetroInformation
    private val _cachedText: CachedValue<String>
    private val _getPriceLabels: CachedValue<ShiftReport>
    private val _sessionRequester: CachedValue<Trip>
    private val _getCurrentShift: CachedValue<ExtendedSettings>

    /**
     * Passes null for the fourth constructor argument.
     */
    constructor(
        quanetroConfig: AppConfig,
        quanetroClient: PrinterChannel,
        gardariaShiftAPI: GardariaShiftClient,
        scope: CoroutineScope
    ) : this(quanetroConfig, quanetroClient, gardariaShiftAPI, null, scope)

    /**
     * Routes price and company-detail requests from QuanetroPriceClient to this API.
     */
    private inner class QuanetroCallbacks : QuanetroPriceClient.RequestHandler {
        override suspend fun sendPriceRequest(price: Money): UnsignedInt {
            return priceIdFor(price)
        }

        override suspend fun fetchCompanyDetails(): ReceiptLabels {
            return fetchMeterState()
        }
    }

    private inner class GardariaEmptyShiftDelegate(private val shiftAPI: GardariaShiftClient) : ShiftSync.ShiftApi {
        override suspend fun downloadShiftData(bucket: Byte): SignedShiftData {
            // Sends a single ShiftReportCommand for the bucket and expects exactly one reply item.
            val r = _requestHandler.send(listOf(ShiftReportCommand(bucket = bucket)))

            // An empty reply becomes null and is reported as "No response" below. More than one
            // item fails at once.
            val i = if (r.items.isEmpty()) {
                null
            } else if (r.items.size > 1) {
                throw ApiException("Unexpected multiple responses from quanetro, only one expected.")
            } else if (r.items.size > 0) {
                r.items[0]
            } else {
                throw ApiException("Not enough responses from quanetro client, wanted index 0 but size is only ${r.items.size}")
            }

            val p = if (i != null) {
                if (i is BinaryPayload) {
                    i
                } else {
                    throw ApiException("Response is of wrong type ${i::class.simpleName}, expected ${BinaryPayload::class.simpleName}.")
                }
            } else {
                throw ApiException("No response from quanetro client")
            }

            val m = MessageMapper()
            try {
                // The hardware model picks the layout: SVM05 bytes parse as SveData and SVE06
                // bytes as Sve06Data. NOR05 has no shift download.
                val data = when (getFirmware().model) {
                    HardwareModel.SVM05 -> {
                        m.read(SignedShiftData.SveData::class, ByteReader(p.data), true)
                    }
                    HardwareModel.SVE06 -> {
                        m.read(SignedShiftData.Sve06Data::class, ByteReader(p.data), true)
                    }
                    HardwareModel.NOR05 -> {
                        throw ApiException("Firmware doesn't support downloading shift data from quanetro.")
                    }
                }

                // The raw payload bytes are kept on the parsed result next to the decoded fields.
                data.allData = p.data
                return data
            } catch (e: IllegalArgumentException) {
                throw ApiException("Could not parse shift data. Exception: $e")
            } catch (e: Exception) {
                throw ApiException("Could not parse shift data, not enough data. Exception: $e")
            }
        }

        override suspend fun getEmptyShifts(): DataRecordSet {
            return fetchEmptyShifts(20000L)
        }

        private var _closed = false
    }

    internal suspend fun getTransporterHeaderSweden(): TransporterHeader {
        // NOR05 firmware has no transporter header and always throws here.
        return when (getFirmware().model) {
            HardwareModel.SVE06 -> getSveTransporterHeader()
            HardwareModel.SVM05 -> getSvmTransporterHeader()
            HardwareModel.NOR05 -> throw ApiException("Firmware doesn't support transporter header")
        }
    }

    suspend fun init() {
        // The last ended trip is ensured before the session cache loads. The current shift cache
        // loads only on Norway firmware.
        coroutineScope {
            ensureLastEndedTrip()
            Log2.logger.log("GardariaQuanetroAPI", "ensureLastEndedTrip()")

            _sessionRequester.load()

            if (getFirmware().isNorway) {
                _getCurrentShift.load()
            }
            Log2.logger.log("GardariaQuanetroAPI", "getOpenShift()")

            _getPriceLabels.refresh()

            // The power check runs after the caches are loaded. A powered-off quanetro aborts
            // init with QuanetroOff, and refreshState is never reached.
            if (getPowerState() == PrinterStatus.POWER_OFF) {
                throw ApiException.QuanetroOff()
            }

            refreshState()
        }
    }

    companion object
}
