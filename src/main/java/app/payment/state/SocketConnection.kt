package app.payment.state

import state.observable.Observable
import device.protocol.Packet

/**
 * Requests go in through sendCommand and outcomes are observed through state. Only states
 * implementing SocketHolder carry a session; Disconnected, Connecting, Invalid and Disconnecting
 * have none.
 */
internal interface SocketConnection {

    /**
     * Current connection state
     */
    val state: Observable<State>

    /**
     * Execute a connection command
     */
    fun sendCommand(command: Command)

    /**
     * Connection commands
     */
    sealed class Command {
        /**
         * Connect to the socket
         */
        object Connect : Command() {
            /**
             * Fixed names keep log output readable instead of showing the default object identity.
             */
            override fun toString(): String = "Connect"
        }

        /**
         * Send the specified command over the socket
         *
         * @param command to send
         * @param hasResponse true if a response is expected
         * @param timeout to wait for a response (defaults to 3)
         */
        class Send(val command: Packet, val hasResponse: Boolean = true, val timeout: Long = 3) :
            Command() {
            /**
             * Unlike the state names, this includes the packet's own toString and both settings.
             */
            override fun toString(): String = "Send ($command, $hasResponse, $timeout)"
        }

        /**
         * Disconnect the socket
         */
        object Disconnect : Command() {
            override fun toString(): String = "Disconnect"
        }
    }

    /**
     * Connection states
     */
    sealed class State {
        /**
         * There is no socket
         */
        object Disconnected : State() {
            override fun toString(): String = "Disconnected"
        }

        /**
         * Connecting (or waiting to connect) to the socket
         */
        class Connecting(val needToDisconnect: Boolean) : State() {
            /**
             * The needToDisconnect flag is left out, so logs show both Connecting variants the
             * same way.
             */
            override fun toString(): String = "Connecting"
        }

        /**
         * The socket is connected and ready
         *
         * @param socket the socket
         */
        class Ready(override val socket: AccessibilitySession) : State(), SocketHolder {
            override fun toString(): String = "Ready"
        }

        /**
         * The command has been sent
         *
         * @param socket the socket
         * @param command to send
         * @param waitForResponse true if a response is expected
         * @param timeout to wait for a response
         */
        class Sent(
            override val socket: AccessibilitySession,
            val command: Packet,
            val waitForResponse: Boolean,
            val timeout: Long
        ) : State(), SocketHolder {
            /**
             * The packet and timeout are left out, so state logs show only the state name.
             */
            override fun toString(): String = "Sent"
        }

        /**
         * The command has not been sent
         *
         * @param socket the socket
         * @param command that can't be sent
         */
        class NotSent(override val socket: AccessibilitySession, val command: Packet) : State(), SocketHolder {
            override fun toString(): String = "NotSent"
        }

        /**
         * The response was received
         *
         * @param socket the socket
         * @param command that was sent
         * @param response received
         */
        class Received(override val socket: AccessibilitySession, val command: Packet?, val response: Packet) : State(),
            SocketHolder {
            override fun toString(): String = "Received"
        }

        /**
         * The response was not received before the command timed out
         *
         * @param socket the socket
         * @param command that was sent
         */
        class Timeout(override val socket: AccessibilitySession, private val command: Packet) : State(), SocketHolder {
            /**
             * The command is private here, so observers of Timeout cannot read which packet timed
             * out.
             */
            override fun toString(): String = "Timeout"
        }

        /**
         * Invalid state
         */
        object Invalid : State() {
            override fun toString(): String = "Invalid"
        }

        /**
         * The socket is being disconnected
         */
        object Disconnecting : State() {
            override fun toString(): String = "Disconnecting"
        }

        /**
         * The connection is being dropped
         *
         * @param socket the socket
         */
        class DroppingConnection(override val socket: AccessibilitySession) : State(), SocketHolder {
            override fun toString(): String = "DroppingConnection"
        }
    }
}

/**
 * A connection state that holds an open reader session.
 */
internal interface SocketHolder {
    val socket: AccessibilitySession
}
