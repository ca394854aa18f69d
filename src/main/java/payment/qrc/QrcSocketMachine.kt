/*
 * Declares a socket state machine: callers push Action values into dispatch and watch the
 * resulting State through the observable state. The Opening, Ready and Event states carry the
 * WebSocket through HasSocket. SocketEvent, SocketError and SocketRequest describe the messages
 * received and sent. toString on these types returns a short fixed label.
 */
package payment.qrc

import okhttp3.WebSocket
import state.observable.Observable

public interface QrcSocketMachine {
    public sealed class Action(private val description: String) {
        class StartAction(val url: String) : Action("Start")

        object StopAction : Action("Stop")

        class SendAction(val event: SocketRequest) : Action("Send")

        /**
         * Labels get an "Internal." prefix, so OnMessage(Scanned) prints
         * "Internal.OnMessage(Scanned)".
         */
        sealed class InternalAction(name: String) : Action("Internal.$name") {
            object OnOpened : InternalAction("OnOpened")

            object OnClosed : InternalAction("OnClosed")

            class OnMessage(val event: SocketEvent) : InternalAction("OnMessage($event)")

            class OnMessageDone(val event: SocketEvent) : InternalAction("OnMessageDone($event)")
        }

        override fun toString(): String {
            return description
        }
    }

    public sealed class State(
        private val description: String,
    ) {
        object InitialState : State("Initial")

        object ClosedState : State("Closed")

        /**
         * Reaches the socket from the Opening, Ready or Event states with one type check; Initial
         * and Closed hold no socket.
         */
        interface HasSocket {
            val socket: WebSocket
        }

        class OpeningState(override val socket: WebSocket) : State("Opening"),
            HasSocket

        class ReadyState(override val socket: WebSocket) : State("Ready"),
            HasSocket

        class EventState(val event: SocketEvent, override val socket: WebSocket) : State("Event"),
            HasSocket

        override fun toString(): String {
            return description
        }
    }

    public val state: Observable<State>

    public fun dispatch(action: Action)

    /**
     * Being declared, even empty, lets extension functions target QrcSocketMachine.Companion.
     */
    public companion object {}

    public sealed class SocketEvent(private val description: String) {
        object Scanned : SocketEvent("Scanned")

        /**
         * sessionUuid is private and left out of the label, so every Subscribed prints just
         * "Subscribed".
         */
        class Subscribed(private val sessionUuid: String) : SocketEvent("Subscribed")

        object Processed : SocketEvent("Processed")

        class Completed(val ack: String) : SocketEvent("Completed")

        /**
         * The label shows only the error type, for example "Error Timeout"; message is omitted and
         * defaults to null.
         */
        class ErrorEvent(val type: SocketError, val message: String? = null) :
            SocketEvent("Error $type")

        override fun toString(): String {
            return description
        }
    }

    public sealed class SocketError(private val description: String) {
        object TimeoutError : SocketError("Timeout")

        object FailedError : SocketError("Failed")

        object CancelledError : SocketError("Cancelled")

        object FailedToHandleError : SocketError("FailedToHandle")

        object CaptureIssue : SocketError("CaptureIssue")

        object IllegalStateError : SocketError("IllegalState")

        /**
         * The code appears in the label, so UnknownError(42) prints "Unknown(42)".
         */
        class UnknownError(code: Int) : SocketError("Unknown($code)")

        override fun toString(): String {
            return description
        }
    }

    public sealed class SocketRequest(private val description: String) {
        class Subscribe(val sessionUuid: String) : SocketRequest("Subscribe")

        override fun toString(): String {
            return description
        }
    }
}
