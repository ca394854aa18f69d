/*
 * Defines the two requests the client sends: a session subscribe and a pong.
 */
package payment.qrc

sealed class ClientRequest {
    class SubscribeRequest(val sessionUuid: String) : ClientRequest()
    object PongRequest : ClientRequest()
}
