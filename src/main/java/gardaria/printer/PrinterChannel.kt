package gardaria.printer

import app.protocol.GardariaMessage
import lr.y_2
import mr.k0_2

/**
 * Transport layer with its own lifecycle, incoming message events and batched request sending.
 */
interface PrinterChannel {
    fun connectionState(): k0_2<Boolean>

    suspend fun start()
    suspend fun stop()

    fun messages(): y_2<GardariaQuanetroEvent<GardariaMessage>>
    suspend fun sendRequests(requests: List<PrinterRequest>): List<GardariaMessage>
}
