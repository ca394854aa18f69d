/*
 * Printer failure whose message names the command that got no response.
 */
package gardaria.printer

class ResponseTimeoutException(cmd: String) : PrinterException("Timeout waiting for response transmission to start $cmd")
