package protocol

import gardaria.printer.PrinterRequest

/**
 * Requests the list of shift numbers.
 */
class ShiftNumbersCommand(private val swedishCommand: Byte = MeterCommand.GetListOfShiftNumbers.code) :
    PrinterRequest("SV", "SO")
