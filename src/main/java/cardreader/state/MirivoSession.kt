/*
 * Defines the contract of a reader session driven by commands. Callers push Command values through
 * send and watch the resulting SessionState values through state. Each state carries the
 * connection objects gathered so far, and the layered ActiveConnection, RxActiveConnection and
 * EncryptedConnection interfaces show which of them a state holds.
 */
package cardreader.state

import bluetooth.ChunkSource
import bluetooth.ChunkWriter
import bluetooth.ScanSession
import app.storage.CipherWrapper
import state.observable.Observable
import device.protocol.Packet
import device.protocol.ResponseStreamReader

internal interface MirivoSession {
    /**
     * Returns nothing, so any outcome of a command can only be seen as a new value of state.
     */
    fun send(command: Command)
    val state: Observable<SessionState>

    /**
     * Each subtype overrides toString with a fixed label, so printing a command never shows its
     * payload; only Send adds its packet's own string form.
     */
    sealed class Command {
        class Connect(val name: String, val peripheral: ScanSession) : Command() {
            override fun toString() = "Connect"
        }

        class WakeUp(val data: ByteArray) : Command() {
            override fun toString() = "WakeUp"
        }

        class Encrypt(val encryption: CipherWrapper) : Command() {
            override fun toString() = "Encrypt"
        }

        class Send(val command: Packet, val hasResponse: Boolean) : Command() {
            override fun toString() = "Send [$command]"
        }

        object Disconnect : Command() {
            override fun toString() = "Disconnect"
        }
    }

    /**
     * States are plain classes and objects, not data classes, so two states are equal only when
     * they are the same instance.
     */
    sealed class SessionState {
        object Disconnected : SessionState() {
            override fun toString() = "Disconnected"
        }

        /**
         * Holds only the Pw channels, with no name or peripheral, and implements none of the
         * connection interfaces.
         */
        class DisconnectingFromPw(val pwConnection: PwConnection) : SessionState() {
            override fun toString() = "DisconnectingFromPw"
        }

        /**
         * pwConnection is nullable while rxConnection is not, so this state can describe an Rx
         * link with no Pw link beside it.
         */
        class DisconnectingFromRx(val pwConnection: PwConnection?, val rxConnection: RxConnection) : SessionState() {
            override fun toString() = "DisconnectingFromRx"
        }

        object CancellingConnectionAttempt : SessionState() {
            override fun toString() = "CancellingConnectionAttempt"
        }

        /**
         * Not an ActiveConnection: no PwConnection exists yet, only the name and scan session.
         */
        class ConnectingToPw(val name: String, val peripheral: ScanSession) : SessionState() {
            override fun toString() = "ConnectingToPw"
        }

        /**
         * Holds a PwConnection but no RxConnection, like ConnectedToPw, AwaitingForPower and
         * WakingUp.
         */
        class ConnectingToRx(override val name: String, override val peripheral: ScanSession, override val pwConnection: PwConnection) :
            SessionState(), ActiveConnection {
            override fun toString() = "ConnectingToRx"
        }

        class ConnectedToPw(override val name: String, override val peripheral: ScanSession, override val pwConnection: PwConnection) :
            SessionState(), ActiveConnection {
            override fun toString() = "ConnectedToPw"
        }

        /**
         * cnValue stays with the state, and WakingUp carries the same field together with the
         * command bytes.
         */
        class AwaitingForPower(override val name: String, override val peripheral: ScanSession, override val pwConnection: PwConnection, val cnValue: ByteArray) :
            SessionState(), ActiveConnection {
            override fun toString() = "AwaitingForPower"
        }

        class WakingUp(override val name: String, override val peripheral: ScanSession, override val pwConnection: PwConnection, val cnValue: ByteArray, val command: ByteArray) :
            SessionState(), ActiveConnection {
            override fun toString() = "WakingUp"
        }

        /**
         * First state to implement RxActiveConnection, so it holds both connection objects.
         */
        class ConnectedToRx(override val name: String, override val peripheral: ScanSession, override val pwConnection: PwConnection, override val rxConnection: RxConnection) :
            SessionState(), RxActiveConnection {
            override fun toString() = "ConnectedToRx"
        }

        /**
         * Only state whose encryption is non-null by type; the send and receive states below allow
         * null, so they can describe traffic without a cipher.
         */
        class Encrypted(override val name: String, override val peripheral: ScanSession, override val pwConnection: PwConnection, override val rxConnection: RxConnection, override val encryption: CipherWrapper) :
            SessionState(), EncryptedConnection {
            override fun toString() = "Encrypted"
        }

        class Sent(override val name: String, override val peripheral: ScanSession, override val pwConnection: PwConnection, override val rxConnection: RxConnection, override val encryption: CipherWrapper?, val command: Packet, val waitForResponse: Boolean) :
            SessionState(), EncryptedConnection {
            override fun toString() = "Sent"
        }

        /**
         * command is private, so observers can tell that a timeout happened but cannot read which
         * packet it was for.
         */
        class Timeout(override val name: String, override val peripheral: ScanSession, override val pwConnection: PwConnection, override val rxConnection: RxConnection, override val encryption: CipherWrapper?, private val command: Packet) :
            SessionState(), EncryptedConnection {
            override fun toString() = "Timeout"
        }

        /**
         * Unlike Timeout, this state exposes the unsent packet.
         */
        class NotSent(override val name: String, override val peripheral: ScanSession, override val pwConnection: PwConnection, override val rxConnection: RxConnection, override val encryption: CipherWrapper?, val command: Packet) :
            SessionState(), EncryptedConnection {
            override fun toString() = "NotSent"
        }

        /**
         * command is nullable, so a response can be reported without a matching request packet.
         */
        class Received(override val name: String, override val peripheral: ScanSession, override val pwConnection: PwConnection, override val rxConnection: RxConnection, override val encryption: CipherWrapper?, val command: Packet?, val response: Packet) :
            SessionState(), EncryptedConnection {
            override fun toString() = "Received"
        }
    }

    /**
     * Each interface extends the previous one, so a state found to be an EncryptedConnection also
     * exposes rxConnection, pwConnection, peripheral and name.
     */
    interface ActiveConnection {
        val peripheral: ScanSession
        val pwConnection: PwConnection
        val name: String
    }

    interface RxActiveConnection : ActiveConnection {
        val rxConnection: RxConnection
    }

    interface EncryptedConnection : RxActiveConnection {
        val encryption: CipherWrapper?
    }

    /**
     * The Rx side pairs a reader that yields responses with a writer for outgoing chunks.
     */
    class RxConnection(val rxReader: ResponseStreamReader, val txWriter: ChunkWriter)
    /**
     * The Pw side holds one source for pw data plus a reader and writer for cn.
     */
    class PwConnection(val pwReader: ChunkSource, val cnReader: ChunkSource, val cnWriter: ChunkWriter)
}
