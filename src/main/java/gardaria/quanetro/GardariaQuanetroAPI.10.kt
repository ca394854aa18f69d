package gardaria.quanetro

import api.ApiException
import api.TerminalApi
import app.bytes.ByteReader
import app.bytes.MessageMapper
import app.logging2.Log2
import app.logging2.ReceiptLabels
import app.messages.DataBlob
import app.messages.TransporterHeader
import app.messages.Trip
import app.protocol.Key
import app.protocol.UnsignedInt
import app.session2.AppConfig
import app.text.TextDocument
import gardaria.printer.PrinterChannel
import gardaria.printer.PrinterRequest
import kotlinx.coroutines.CoroutineScope
import protocol.CardCommands
import protocol.CommandCatalog
import protocol.TripAmounts
import quanetro.ActiveTrip
import quanetro.Meter
import quanetro.Money
import quanetro.Tariff2
import quanetro.TaxiStatus

internal class GardariaQuanetroAPI(
    private val quanetroConfig: AppConfig,
    private val quanetroClient: PrinterChannel,
    private val gardariaShiftAPI: ActionSelectApplication,
    private val scope: CoroutineScope,
) : TerminalApi() {
    private val requestSender = QueuedQuanetroClient(quanetroClient)


    private val meterClient = PaymentHelper(QuanetroCallbacks())

    private val balanceCache = CachedValue<TripAmounts>()

    companion object

    private inner class QuanetroCallbacks : PaymentHelper.Backend {
        override suspend fun fetchCompanyDetails(): ReceiptLabels {
            return fetchMeterState()
        }

        override suspend fun sendPriceRequest(price: Money): UnsignedInt {
            return price.toPriceResult()
        }

    }


    override suspend fun print(content: TextDocument) {
        val receiptBuilder = ActionResetPayment()
        content.writeTo(receiptBuilder)

        val printDataCommand = CardCommands.PrintDataCommand(
            documentType = 1,
            printType = 0,
            data = receiptBuilder.bytes().toByteArray()

        )
        // Status request, print data and status poll go out as one batch so the printout is framed
        // by status checks.
        requestSender.queueMultiple(
            listOf(
                CardCommands.StatusRequestCommand(),
                printDataCommand,
                CardCommands.StatusPollCommand()
            )
        )
        // A final status request is sent without waiting for an answer, so print returns once the
        // batch above has completed.
        requestSender.queueNoResponse(CardCommands.StatusRequestCommand())
    }

    internal suspend fun getTransporterHeaderSVM05(retryNo: Int): TransporterHeader {
        val commands = CommandCatalog.dataCommands().toList()
        try {
            val commandResponse = requestSender.queueMultiple(
                commands = commands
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
            return MessageMapper().read(TransporterHeader::class, ByteReader(response.data), true)
        } catch (e: ApiException) {
            Log2.getLogger().warn("GardariaQuanetroAPI", "Exception receiving receipt header, retrying... " + e)
            // Starting from retryNo 0, this gives at most three attempts in total; only
            // ApiException is retried, and the last one is rethrown to the caller.
            if (retryNo < 2) {
                return getTransporterHeaderSVM05(retryNo + 1)
            }
            throw e
        }
    }

    override suspend fun startTrip(tariff: Tariff2, initialPrice: Money?): ActiveTrip {
        // The limit is checked on the integer part of the amount, before conversion, so the meter
        // never receives a larger starting price.
        if (initialPrice != null && initialPrice.amount.toInt() > 99999) {
            throw ApiException("Max initial price allowed is 99999")
        }

        // A missing initial price is sent as 0.
        val initialPriceAsUnsignedInt = initialPrice?.toPriceResult() ?: UnsignedInt(0)
        val commands = mutableListOf<PrinterRequest>()

        // The timeout command leads the batch; for fixed-price tariffs it goes out with the fare
        // flag and is not repeated with the tariff change.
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
            // The fare flag must have put the meter into a hired state before the tariff change is
            // sent; otherwise the start is aborted here.
            if (response.meterStatus.isNotHired) {
                throw ApiException("Failed to start the quanetro with tariff $tariff. Status is ${response.meterStatus}")
            }
            // The fare flag batch was already sent, so it is cleared to keep it from being sent
            // again with the tariff change.
            commands.clear()
        }

        commands += listOf(
            CardCommands.TariffChangeCommand(
                tariffCode = tariff.toByteValue(),
                initialPrice = initialPriceAsUnsignedInt,
                false,
            ),
            CardCommands.ReadBlockCommand(),
            CardCommands.ReadSerialCommand()
        )

        val startCommandResponse = requestSender.queueMultiple(commands)
        // The last Trip in the batch is used because it comes from the read issued after the
        // tariff change; any other response type is ignored.
        val response = startCommandResponse.responses.lastOrNull { it is Trip } as? Trip
        val trip = response?.toTripRecord(buildPriceSettings())
        if (trip == null || trip.status.isNotHired) {
            throw ApiException("Failed to start the quanetro with tariff $tariff. Status is ${trip?.status}")
        }

        val deviceInfo = getFirmware()
        // The balance cache is refreshed only on firmware reporting Norway.
        if (deviceInfo.isNorway) {
            balanceCache.refresh()
        }

        val count = getPendingCount()
        val tripRecord = getMeter(detailed = true)

        return ActiveTrip(count, tripRecord)
    }

    override suspend fun stopTrip(): Meter {
        val commands = listOf(CardCommands.ReadBlockCommand())
        val startCommandResponse = requestSender.queueMultiple(commands = commands)
        if (startCommandResponse.responses.size <= 0) {
            throw ApiException("Not enough responses from quanetro client, wanted index 0 but size is only ${startCommandResponse.responses.size}")
        }
        val firstResponse = startCommandResponse.responses[0]
        if (firstResponse !is Trip) {
            throw ApiException("Response is of wrong type ${firstResponse::class.simpleName}, expected ${Trip::class.simpleName}.")
        }
        val response: Trip = firstResponse
        val currentRideStatus = response.meterStatus.toRideStatus()

        // A meter that is already stopped returns its current trip without a key press, so
        // repeated stop calls do not fail.
        if (currentRideStatus == TaxiStatus.Stopped) {
            return response.toTripRecord(buildPriceSettings())
        }

        if (currentRideStatus != TaxiStatus.Hired) {
            throw ApiException("Failed to stop trip. Quanetro is not in hired state")
        }
        // The stop is done by simulating the OP key rather than a dedicated command.
        val stopCommands = listOf(CardCommands.KeyPressCommand(Key.bitmaskOf(Key.OP)))
        requestSender.queueMultiple(commands = stopCommands)
        // The cache is bypassed so the check below sees the state after the key press, not an
        // earlier reading.
        val meter = getMeter(detailed = true, useCache = false)
        if (meter.status.isNotStopped) {
            throw ApiException("Failed to stop trip. Request succeeded but meter was never set to stopped.")
        }
        return meter
    }

}
