/*
 * Printer session contract: lifecycle, status queries and request sending as suspend calls, plus
 * observable connection state.
 */
package gardaria.printer

import app.protocol.Message2
import kotlinx.coroutines.flow.StateFlow

interface PrinterSession {
    fun connectionState(): StateFlow<Boolean>

    suspend fun start()
    suspend fun stop()
    val timeoutMillis: Long

    suspend fun reset()
    suspend fun getStatus(): Message2
    suspend fun sendRequest(request: PrinterRequest)
}
