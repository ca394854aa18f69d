package app.reader.transport

import app.reader.connection.ConnectionType
import app.storage.CipherWrapper
import device.protocol.Packet
import mr.i_2
import mr.k0_2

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
    val isConnectedFlow: k0_2<Boolean>

    /**
     * Returns a TransportState, not a CommandResult; reply packets are read separately through
     * getResponses.
     */
    suspend fun transmit(command: Packet): TransportState

    fun getResponses(): i_2<Packet>
}
