package protocol

import gardaria.printer.PrinterRequest

/**
 * Swedish shift report request with an optional response and a longer timeout.
 */
class ShiftReportCommand(
    private val swedishCommand: Byte = MeterCommand.GetShiftReport.code,
    private var bucket: Byte
) : PrinterRequest(
    "SV",
    "SQ",
    true,
    2_000L,
    resetOnTimeout = true
)
