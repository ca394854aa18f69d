/*
 * Collects request classes built on PrinterRequest. Each one passes its request code, an optional
 * expected response code and queueing options to the superclass, and its private constructor
 * values hold what the request carries. Parameters marked skip are plain constructor parameters,
 * not properties, so they only shape the superclass call.
 */
package protocol

import app.protocol.UnsignedByte
import app.protocol.UnsignedInt
import app.protocol.toFlagBytes
import app.protocol.toUnsignedByte
import gardaria.printer.CharsetArg
import gardaria.printer.PrinterRequest
import quanetro.RoofLightSettings

object CardCommands {

    /**
     * The only request here that sets an optional-response timeout, at 2 000 ms.
     */
    class CardStatusCommand : PrinterRequest(
        "CS",
        optionalResponse          = true,
        optionalResponseTimeoutMs = 2_000L,
        waitForPrinterReady       = true
    )

    class ReceiptGroupCommand : PrinterRequest("RG", "SG")

    class ReceiptPrintCommand : PrinterRequest("RP", "XRP")

    /**
     * Every queueing option is passed through, so the same key code can be sent with or without an
     * awaited response. The defaults wait for nothing.
     */
    class KeyPressCommand(
        private val key : Byte,
        @CharsetArg(skip = true)
        responseCommand : String = "",
        @CharsetArg(skip = true)
        optionalResponse : Boolean = false,
        @CharsetArg(skip = true)
        blockRequestQueueMs : Long = 0L,
        @CharsetArg(skip = true)
        waitForPrinterReady : Boolean = false,
        @CharsetArg(skip = true)
        waitForMeterStatusReady : Boolean = false
    ) : PrinterRequest(
        "KP",
        responseCommand,
        optionalResponse,
        blockRequestQueueMs     = blockRequestQueueMs,
        waitForPrinterReady     = waitForPrinterReady,
        waitForMeterStatusReady = waitForMeterStatusReady
    )

    /**
     * Like TariffChangeCommand and FareFlagCommand, this request always sets
     * waitForMeterStatusReady.
     */
    class DriverCommand(
        @CharsetArg(maxBytes = 8)
        private val driverNo: String,
    ) : PrinterRequest("OT", waitForMeterStatusReady = true)

    /**
     * copies and waitTime are single raw bytes, and data stays a byte array capped at 2048 by its
     * annotation.
     */
    class PrintDataCommand(
        private val copies    : Byte,
        private val waitTime  : Byte,
        @CharsetArg(maxBytes = 2048)
        private val data: ByteArray
    ) : PrinterRequest("SD")

    class StatusPollCommand : PrinterRequest("SP", waitForPrinterReady = true)

    class SrCommand : PrinterRequest("SR")

    class ExtraAmountCommand(
        @CharsetArg(bytes = 3)
        private val amount : UnsignedInt,
        private val extraIndex  : Byte
    ) : PrinterRequest("EX")

    /**
     * The only request here that sets blockRequestQueueMs itself, to 1 000 ms.
     */
    class ReceiptCopiesCommand(
        @CharsetArg(bytes = 1)
        private val receiptCopiesToPrint : String,
        @CharsetArg(maxBytes = 34)
        private val data                 : String,
    ) : PrinterRequest(
        "CC",
        blockRequestQueueMs = 1_000L
    )

    // ═══════════════════════════════════════════════════════════════════════
    //  Tariff
    // ═══════════════════════════════════════════════════════════════════════

    class TariffChangeCommand(
        private val tariffNo : Byte,
        private val amount: UnsignedInt,
        @CharsetArg(skip = true)
        waitForMeterChange : Boolean = false
    ) : PrinterRequest(
        "BT",
        if (waitForMeterChange) "SM" else "",
        waitForMeterStatusReady = true
    )

    class LightControlCommand(
        @CharsetArg(bytes = 2)
        private val lightControl  : ByteArray,
    ) : PrinterRequest("TL") {
        constructor(quanetroLights: RoofLightSettings) : this(quanetroLights.toFlagBytes())
    }

    /**
     * With waitForMeterChange the request expects SM, the same response ReadMeterCommand waits
     * for. Otherwise the response code is empty, as in TariffChangeCommand.
     */
    class FareFlagCommand(
        @CharsetArg(maxBytes = 8)
        private val amount: String,
        @CharsetArg(skip = true)
        waitForMeterChange : Boolean = false
    ) : PrinterRequest(
        "FF",
        if (waitForMeterChange) "SM" else "",
        waitForMeterStatusReady = true
    )

    class TaxiAmountCommand(
        private val amount: UnsignedInt,
    ) : PrinterRequest("TI")

    class IdCommand : PrinterRequest("XS", "ID", true)

    class ReadSettingsCommand : PrinterRequest("RS", "SS")

    class ReadTariffCommand : PrinterRequest("RT", "ST")

    class ReadMeterCommand : PrinterRequest("RM", "SM")

    /**
     * Sends RB like ReadBlockCommand but expects SN, and carries a byte that defaults to 3.
     */
    class ReadSerialCommand(
        // Written as a single byte
        @CharsetArg(bytes = 1)
        private val uInt8: UnsignedByte = UnsignedByte(3)
    ) : PrinterRequest("RB", "SN")

    class ReadBlockCommand(
        // Response depends if this is set or not, this is not used in the request command
        @CharsetArg(skip = true)
        expectResponse: Boolean = true
    ) : PrinterRequest("RB", if (expectResponse) "SB" else "")

    /**
     * timeoutInSec is a signed byte, so values above 127 cannot be passed.
     */
    class TimeoutCommand(
            private val timeoutInSec : Byte = 10
        ) : PrinterRequest("G1")

    /**
     * Shares the RT request code with ReadTariffCommand but expects V1 instead of ST.
     */
    class VersionCommand(
        private val version: UnsignedByte = 3.toUnsignedByte()
    ) : PrinterRequest("RT", "V1")

    /**
     * Example: card number "42" and expiry "99" give one copy with data "B42D99". The B and D
     * markers take two of the 34 bytes the data field allows.
     */
    fun createCardCommand(cardNumber: String, expireDate: String): PrinterRequest {
        return ReceiptCopiesCommand("1", "B${cardNumber}D${expireDate}")
    }
}
