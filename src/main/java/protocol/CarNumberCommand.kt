package protocol

import app.protocol.UnsignedShort
import gardaria.printer.PrinterRequest

/**
 * Sets the car number.
 */
class CarNumberCommand(
    private val swedishCommand: Byte = MeterCommand.SetCarNumber.code,
    private val carNumber: UnsignedShort
) : PrinterRequest("SV")
