package protocol

import app.protocol.UnsignedInt
import app.protocol.UnsignedShort
import gardaria.printer.PrinterRequest

/**
 * Sends extended shift data.
 */
class ExtendedShiftCommand(
    private val swedishCommand: Byte = MeterCommand.SetExtendedShiftData.code,
    private val breakTimeInMinutes: UnsignedShort,
    private val expenses: UnsignedInt
) : PrinterRequest("SV")
