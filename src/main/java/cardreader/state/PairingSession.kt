/*
 * Defines the contract of a pairing session: callers push PairingCommand values through
 * sendCommand and watch the session's progress through the observable state. The states are
 * layered by what they hold. ConnectedPeripheral states carry the scan session and the Pw
 * connection, RxConnected adds the Rx connection, and EncryptedConnected adds an optional cipher.
 * A consumer can therefore test a state against these interfaces to reach whichever links are
 * already up, without matching every class. The fields each state holds show what a stage already
 * has; the transitions between stages live in the implementation.
 */
package cardreader.state

import app.storage.CipherWrapper
import bluetooth.ChunkSource
import bluetooth.ChunkWriter
import bluetooth.ScanSession
import device.protocol.Packet
import device.protocol.ResponseReader
import state.observable.Observable

interface PairingSession {
    val state: Observable<PairingState>
    fun sendCommand(command: PairingCommand)

    /**
     * Every state's toString returns a fixed label and prints no fields, so logging a state never
     * dumps byte arrays, packets or connection objects.
     */
    sealed class PairingState {
        object Disconnected : PairingState() {
            override fun toString(): String {
                return "Disconnected"
            }
        }

        // Holds only the name and scan session, with no connection yet, so it does not implement
        // ConnectedPeripheral.
        class ConnectingToPw(
            val name: String,
            val peripheral: ScanSession,
        ) : PairingState() {
            override fun toString(): String {
                return "ConnectingToPw"
            }
        }

        class ConnectedToPw(
            override val name: String,
            override val peripheral: ScanSession,
            override val pwConnection: PwConnection,
        ) : PairingState(), ConnectedPeripheral {
            override fun toString(): String {
                return "ConnectedToPw"
            }
        }

        // Keeps the cnValue bytes alongside the Pw link. Its toString label is "AwaitingForPower",
        // not the class name, so any matching on labels must use that text.
        class AwaitingPower(
            override val name: String,
            override val peripheral: ScanSession,
            override val pwConnection: PwConnection,
            val cnValue : ByteArray,
        ) : PairingState(), ConnectedPeripheral {
            override fun toString(): String {
                return "AwaitingForPower"
            }
        }

        // Has the Pw link but no Rx link yet, so it implements ConnectedPeripheral and not
        // RxConnected.
        class ConnectingToRx(
            override val name: String,
            override val peripheral: ScanSession,
            override val pwConnection: PwConnection,
        ) : PairingState(), ConnectedPeripheral {
            override fun toString(): String {
                return "ConnectingToRx"
            }
        }

        // First state to carry an RxConnection, which it exposes through RxConnected.
        class ConnectedToRx(
            override val name: String,
            override val peripheral: ScanSession,
            override val pwConnection: PwConnection,
            override val rxConnection: RxConnection,
        ) : PairingState(), RxConnected {
            override fun toString(): String {
                return "ConnectedToRx"
            }
        }

        // Requires a non-null cipher, whereas the command-flow states below accept null through
        // EncryptedConnected.
        class Encrypted(
            override val name: String,
            override val peripheral: ScanSession,
            override val pwConnection: PwConnection,
            override val rxConnection: RxConnection,
            override val encryption: CipherWrapper,
        ) : PairingState(), EncryptedConnected {
            override fun toString(): String {
                return "Encrypted"
            }
        }

        // NotSent, Received, Sent and Timeout carry the cipher once encrypted, and none before.
        // Received has no command for a notification the reader sent by itself.
        class NotSent(
            override val name: String,
            override val peripheral: ScanSession,
            override val pwConnection: PwConnection,
            override val rxConnection: RxConnection,
            override val encryption: CipherWrapper?,
            val command: Packet,
        ) : PairingState(), EncryptedConnected {
            override fun toString(): String {
                return "NotSent"
            }
        }

        class Received(
            override val name: String,
            override val peripheral: ScanSession,
            override val pwConnection: PwConnection,
            override val rxConnection: RxConnection,
            override val encryption: CipherWrapper?,
            val command: Packet?,
            val response: Packet,
        ) : PairingState(), EncryptedConnected {
            override fun toString(): String {
                return "Received"
            }
        }

        // waitForResponse records whether a reply is expected for command.
        class Sent(
            override val name: String,
            override val peripheral: ScanSession,
            override val pwConnection: PwConnection,
            override val rxConnection: RxConnection,
            override val encryption: CipherWrapper?,
            val command: Packet,
            val waitForResponse: Boolean,
        ) : PairingState(), EncryptedConnected {
            override fun toString(): String {
                return "Sent"
            }
        }

        // The command is private, so observers cannot read which packet timed out; only the
        // connections and cipher are visible.
        class Timeout(
            override val name: String,
            override val peripheral: ScanSession,
            override val pwConnection: PwConnection,
            override val rxConnection: RxConnection,
            override val encryption: CipherWrapper?,
            private val command: Packet,
        ) : PairingState(), EncryptedConnected {
            override fun toString(): String {
                return "Timeout"
            }
        }

        // Holds cnValue plus raw command bytes on the Pw link only; there is no Rx connection at
        // this stage.
        class WakingUp(
            override val name: String,
            override val peripheral: ScanSession,
            override val pwConnection: PwConnection,
            val cnValue : ByteArray,
            val command: ByteArray,
        ) : PairingState(), ConnectedPeripheral {
            override fun toString(): String {
                return "WakingUp"
            }
        }

        // Keeps only the Pw connection being closed; name and scan session are dropped.
        class DisconnectingFromPw(
            val pwConnection: PwConnection,
        ) : PairingState() {
            override fun toString(): String {
                return "DisconnectingFromPw"
            }
        }

        // pwConnection is nullable, so this state can describe closing the Rx link whether or not
        // a Pw link exists.
        class DisconnectingFromRx(
            val pwConnection: PwConnection?,
            val rxConnection: RxConnection,
        ) : PairingState() {
            override fun toString(): String {
                return "DisconnectingFromRx"
            }
        }

        object CancellingConnectionAttempt : PairingState() {
            override fun toString(): String {
                return "CancellingConnectionAttempt"
            }
        }
    }

    /**
     * Every command's toString is a fixed label except SendCommand, which embeds the packet's own
     * toString.
     */
    sealed class PairingCommand {
        class ConnectCommand(
            val name: String,
            val peripheral: ScanSession,
        ) : PairingCommand() {
            override fun toString(): String {
                return "Connect"
            }
        }

        object DisconnectCommand : PairingCommand() {
            override fun toString(): String {
                return "Disconnect"
            }
        }

        class EncryptCommand(
            val encryption: CipherWrapper,
        ) : PairingCommand() {
            override fun toString(): String {
                return "Encrypt"
            }
        }

        /**
         * hasResponse has no default here, unlike ReaderSession.SendCommand, so each caller must
         * choose it.
         */
        class SendCommand(
            val command: Packet,
            val hasResponse: Boolean,
        ) : PairingCommand() {
            override fun toString(): String {
                return "Send [$command]"
            }
        }

        class WakeUpCommand(
            val data: ByteArray,
        ) : PairingCommand() {
            override fun toString(): String {
                return "WakeUp"
            }
        }
    }

    /**
     * Shared view of every state that holds the Pw link, letting code reach peripheral,
     * pwConnection and name without knowing the concrete state.
     */
    interface ConnectedPeripheral {
        val peripheral: ScanSession
        val pwConnection: PwConnection
        val name: String
    }

    interface RxConnected : ConnectedPeripheral {
        val rxConnection: RxConnection
    }

    /**
     * The cipher is nullable so one interface covers both the plain and the encrypted command
     * flow; Encrypted narrows it to non-null.
     */
    interface EncryptedConnected : RxConnected {
        val encryption: CipherWrapper?
    }

    /**
     * Groups the Pw link's two incoming sources with the one writer, which pairs with cnReader.
     */
    class PwConnection(
        val pwReader: ChunkSource,
        val cnReader : ChunkSource,
        val cnWriter : ChunkWriter,
    )

    /**
     * Pairs the response reader with the writer for the Rx link.
     */
    class RxConnection(
        val rxReader: ResponseReader,
        val txWriter: ChunkWriter,
    )
}
