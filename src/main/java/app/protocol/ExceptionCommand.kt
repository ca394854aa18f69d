/*
 * Pairs a command name with the PrinterException raised for it.
 */
package app.protocol

import gardaria.printer.PrinterException

class ExceptionCommand(command: String, val exception: PrinterException) : CommandException(command)
