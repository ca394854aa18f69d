/*
 * Converts between the socket machine's types and the wire messages, and builds a session machine
 * whose sockets carry a trace id header.
 */
package payment.qrc

import app.logging3.Logger as Logger2
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.UUID
import payment.qrc.ClientRequest.SubscribeRequest
import payment.qrc.QrcSocketMachine.SocketEvent
import payment.qrc.QrcSocketMachine.SocketRequest
import payment.qrc.ServerMessage.Completed
import payment.qrc.ServerMessage.Confirmed
import payment.qrc.ServerMessage.Failed
import payment.qrc.ServerMessage.Ping
import payment.qrc.ServerMessage.Processed
import payment.qrc.ServerMessage.Subscribed
import ui.EventsLoop

/**
 * The when has a single branch, so every SocketRequest here is a Subscribe and becomes a
 * SubscribeRequest with the same session uuid.
 */
internal fun SocketRequest.toSubscribeRequest(): SubscribeRequest =
    when (this) {
        is SocketRequest.Subscribe -> SubscribeRequest(sessionUuid)
    }

/**
 * Returns null for Ping so callers skip it; the socket listener answers pings with a pong before
 * this mapping is reached.
 */
internal fun ServerMessage.toMachineAction(): SocketEvent? =
    when (this) {
        is Subscribed -> SocketEvent.Subscribed(sessionUuid)
        is Confirmed -> SocketEvent.Scanned
        is Processed -> SocketEvent.Processed
        is Completed -> SocketEvent.Completed(ack)
        is Failed -> SocketEvent.ErrorEvent(type)
        is Ping -> null // handled at a lower level
    }

internal fun QrcSocketMachine.Companion.createSessionMachine(
    uuid: UUID,
    okHttpClient: OkHttpClient,
    eventsLoop: EventsLoop,
    log: Logger2
): QrcSocketMachine {
    // Each socket the machine opens gets a client built from okHttpClient plus a
    // TraceIdInterceptor for uuid, so every socket request of this machine carries the same trace
    // id.
    return SessionMachine(
        socketFactory = { url, listener ->
            okHttpClient.newBuilder().addInterceptor(TraceIdInterceptor(uuid))
                .build().newWebSocket(Request.Builder().url(url).build(), listener)
        },
        eventsLoop,
        log
    )
}
