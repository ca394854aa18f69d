/*
 * Defines the contract of a single-link reader session: callers push SessionCommand values through
 * sendCommand and watch the result through the observable state. Once connected, every state
 * overrides a packet reader and chunk writer from ActionShowError, so code can reach the link from
 * any of them. Sent, NotSent, Received and Timeout carry the packet in flight. Disconnected,
 * Connecting, Invalid and Disconnecting hold no reader or writer, so code must check the state
 * type before using the link.
 */
package cardreader.state

import bluetooth.ChunkWriter
import bluetooth.ScanSession
import device.protocol.Packet
import device.protocol.PacketReader
import state.observable.Observable

interface ReaderSession {
    val state: Observable<ReaderState>
    fun sendCommand(command: SessionCommand)

    sealed class ReaderState {
        object Disconnected : ReaderState() {
            override fun toString(): String {
                return "Disconnected"
            }
        }

        class Connecting(
            val name: String,
            val peripheral: ScanSession,
        ) : ReaderState() {
            override fun toString(): String {
                return "Connecting"
            }
        }

        // Connected and idle; it holds the link but no packet.
        class Ready(
            override val reader: PacketReader,
            override val writer: ChunkWriter,
        ) : ReaderState(), ActionShowError {
            override fun toString(): String {
                return "Ready"
            }
        }

        // The toString includes the packet, unlike most other states here.
        class Sent(
            override val reader: PacketReader,
            override val writer: ChunkWriter,
            val command: Packet,
            val waitForResponse: Boolean,
        ) : ReaderState(), ActionShowError {
            override fun toString(): String {
                return "Sent ($command)"
            }
        }

        class NotSent(
            override val reader: PacketReader,
            override val writer: ChunkWriter,
            val command: Packet,
        ) : ReaderState(), ActionShowError {
            override fun toString(): String {
                return "NotSent"
            }
        }

        // The toString prints both packets, so logging this state exposes their contents as
        // rendered by Packet.toString.
        class Received(
            override val reader: PacketReader,
            override val writer: ChunkWriter,
            val command: Packet,
            val response: Packet,
        ) : ReaderState(), ActionShowError {
            override fun toString(): String {
                return "Received ($command, $response)"
            }
        }

        // The command is private, so observers cannot read which packet timed out.
        class Timeout(
            override val reader: PacketReader,
            override val writer: ChunkWriter,
            private val command: Packet,
        ) : ReaderState(), ActionShowError {
            override fun toString(): String {
                return "Timeout"
            }
        }

        // Holds no reader or writer, so nothing can be sent from this state.
        object Invalid : ReaderState() {
            override fun toString(): String {
                return "Invalid"
            }
        }

        object Disconnecting : ReaderState() {
            override fun toString(): String {
                return "Disconnecting"
            }
        }
    }

    sealed class SessionCommand {
        class ConnectCommand(
            val name: String,
            val peripheral: ScanSession,
        ) : SessionCommand() {
            override fun toString(): String {
                return "Connect"
            }
        }

        /**
         * hasResponse defaults to true, so a caller that omits it is treated as expecting a reply.
         */
        class SendCommand(
            val command: Packet,
            val hasResponse: Boolean = true,
        ) : SessionCommand() {
            /**
             * Prints a fixed label without the packet, unlike the pairing session's SendCommand.
             */
            override fun toString(): String {
                return "Send"
            }
        }

        object DisconnectCommand : SessionCommand() {
            override fun toString(): String {
                return "Disconnect"
            }
        }
    }
}
