package protocol

import gardaria.printer.PrinterRequest

/**
 * Marks a shift bucket as emptied.
 */
class ShiftEmptiedFlagCommand(
    private val swedishCommand: Byte = MeterCommand.SetShiftEmptiedFlag.code,
    private val bucket: Byte
) : PrinterRequest("SV")
