/*
 * Possible outcomes of sending a command: a response packet, a timeout, pending or disconnected.
 */
package app.reader.transport

import device.protocol.Packet

sealed interface CommandResult {
    data class Successful(val response: Packet) : CommandResult
    object Timeout : CommandResult
    object Pending : CommandResult
    object Disconnected : CommandResult
}
