package app.reader.transport

import app.reader.connection.ConnectionType
import app.storage.CipherWrapper
import device.protocol.Packet
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface CardReaderTransport {
    val type: ConnectionType

    /**
     * Initializes the transport for communication with the reader.
     */
    suspend fun initialize()

    /**
     * Sends a command to the reader and returns the result.
     */
    suspend fun sendCommand(command: Packet): CommandResult

    fun setEncryption(encryption: CipherWrapper)

    /**
     * Returns a flow which gives info on the connection state of the device
     */
    val isConnectedFlow: StateFlow<Boolean>

    /**
     * Returns a TransportState, not a CommandResult; reply packets are read separately through
     * getResponses.
     */
    suspend fun transmit(command: Packet): TransportState

    fun getResponses(): Flow<Packet>
}
