/*
 * Printer command with response expectations and timing flags; requestCommand is also passed to
 * the Command superclass.
 */
package gardaria.printer

import app.protocol.Command

open class PrinterRequest(val requestCommand: String, val responseCommand: String = "", val optionalResponse: Boolean = false, val optionalResponseTimeoutMs: Long = 700, val blockRequestQueueMs: Long = 0, val waitForPrinterReady: Boolean = false, val waitForMeterStatusReady: Boolean = false, val resetOnTimeout: Boolean = false) : Command(requestCommand)
