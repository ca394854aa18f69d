package gardaria.printer

import app.protocol.GardariaMessage
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.StateFlow

/**
 * Transport layer with its own lifecycle, incoming message events and batched request sending.
 */
interface PrinterChannel {
    fun connectionState(): StateFlow<Boolean>

    suspend fun start()
    suspend fun stop()

    fun messages(): ReceiveChannel<GardariaQuanetroEvent<GardariaMessage>>
    suspend fun sendRequests(requests: List<PrinterRequest>): List<GardariaMessage>
}
