package app.reader.transport

import app.reader.connection.ConnectionType
import app.storage.CipherWrapper
import device.protocol.Packet
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface CardReaderTransport {
    val type: ConnectionType

    /**
     * Stops the transport's receive loop and closes its channels.
     */
    suspend fun close()

    /**
     * Sends a command to the reader and returns the result.
     */
    suspend fun send(command: Packet): CommandResult

    fun setEncryption(encryption: CipherWrapper)

    /**
     * Returns a flow which gives info on the connection state of the device
     */
    fun isConnectedFlow(): StateFlow<Boolean>

    /**
     * Returns a TransportState, not a CommandResult; reply packets are read separately through
     * getResponses.
     */
    suspend fun sendWithoutResponse(command: Packet): TransportState

    fun getResponses(): Flow<Packet>
}
