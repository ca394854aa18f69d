/*
 * Coroutine-based transport contract: queueRequests submits printer requests, incoming messages
 * arrive on a receive channel, and link state is exposed as a StateFlow.
 */
package gardaria.printer

import app.protocol.CommandException
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.StateFlow

interface PrinterChannel {
    fun connectionState(): StateFlow<Boolean>

    fun start()
    suspend fun stop()
    suspend fun connect()
    suspend fun disconnect()

    val messages: ReceiveChannel<ManagedMessage<CommandException>>
    suspend fun queueRequests(requests: List<PrinterRequest>): List<CommandException>
}
