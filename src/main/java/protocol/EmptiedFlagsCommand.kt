package protocol

import gardaria.printer.PrinterRequest

/**
 * Reads which shift buckets are marked as emptied.
 */
class EmptiedFlagsCommand(private val swedishCommand: Byte = MeterCommand.GetShiftsEmptiedFlags.code) :
    PrinterRequest("SV", "SZ")
