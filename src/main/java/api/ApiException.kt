/*
 * Defines API exceptions, including one wrapping a printer failure and one for an offline printer.
 */
package api

import gardaria.printer.PrinterException

open class ApiException(msg: String, e: Exception? = null) : Exception(msg, e) {
    class WrappedException(e: PrinterException, msg: String) :
        ApiException("Message: ${msg} ${e}", e)

    class PrinterOfflineException(msg: String = "Printer is offline") : ApiException(msg)
}
