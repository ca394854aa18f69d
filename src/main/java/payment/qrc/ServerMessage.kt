package payment.qrc

import payment.qrc.QrcSocketMachine.SocketError

/**
 *
 * ## Protocol
 * 1. Subscribe to the session
 * 1.1 Subscribe confirmation
 * 2. Receive one or more messages
 */
sealed class ServerMessage {
    /**
     * sessionUuid comes from payload.qrcSessionUuid of a SUBSCRIBE reply.
     */
    class Subscribed(val sessionUuid: String) : ServerMessage()

    object Confirmed : ServerMessage()
    object Processed : ServerMessage()
    /**
     * Ping never becomes a SocketEvent; the listener replies to it with PongRequest.
     */
    object Ping : ServerMessage()
    class Completed(val ack: String) : ServerMessage()
    class Failed(val type: SocketError, val message: String?) : ServerMessage()
}
