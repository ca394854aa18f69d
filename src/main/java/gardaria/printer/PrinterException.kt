/*
 * Base exception for printer failures, carrying a message and an optional cause.
 */
package gardaria.printer

open class PrinterException(reason: String = "", exception: Exception? = null) : Exception(reason, exception)
