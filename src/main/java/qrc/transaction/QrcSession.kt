/*
 * Models a QR payment session as a state machine that takes actions through dispatch and publishes
 * its SessionState as an observable. Actions cover start, cancel, the outcome of creating a
 * session, socket changes and fetching the in-store payment result. States include Initial,
 * FetchingUrl, five socket-holding HasSocket stages, FetchingResult, Completed and Failed. Because
 * it extends QrcFlow, callers can also cancel and read paymentInfo directly. Each action and state
 * has a fixed label that toString returns, for readable logs.
 */
package qrc.transaction

import com.torlatro.sdk.feature.qrc.model.QrcPayment
import payment.qrc.SessionState as CreateSessionResult
import payment.qrc.PaymentResult
import payment.qrc.QrcSocketMachine
import state.observable.Observable
import java.util.UUID

public interface QrcSession : QrcFlow {
    /**
     * The empty companion object lets other code declare extension members on
     * QrcSession.Companion.
     */
    public companion object;
    public val state: Observable<SessionState>

    public fun dispatch(action: Action)

    public sealed class Action(private val label: String) {
        public object Start : Action("Start")
        public object Cancel : Action("Cancel")

        public sealed class CreateSessionRequest(
            status: String
        ) : Action("CreateSessionRequest.$status") {
            public class Result(
                val result: CreateSessionResult
            ) : CreateSessionRequest("Result(${result.javaClass.simpleName})")

            public object Error : CreateSessionRequest("Error")
            public object LocationFetchFail : CreateSessionRequest("LocationFetchFail")
        }

        public sealed class SocketStateChanged(status: String) :
            Action("SocketStateChanged.$status") {
            public object Ready : SocketStateChanged("Ready")
            public class Event(
                val event: QrcSocketMachine.SocketEvent
            ) : SocketStateChanged("Event($event)")

            public object Closed : SocketStateChanged("Closed")
        }

        public sealed class GetInStoreSessionResultRequest(state: String) :
            Action("GetInStoreSessionResultRequest.$state") {
            public class Result(
                val result: PaymentResult
            ) : GetInStoreSessionResultRequest("Result(${result.javaClass.simpleName})")

            public object Error : GetInStoreSessionResultRequest("Error")
        }

        override fun toString(): String = label
    }

    public sealed class SessionState(private val label: String) {
        public object Initial : SessionState("Initial")
        public object FetchingUrl : SessionState("FetchingUrl")
        /**
         * Holds the ack string alongside the session while the payment result is being fetched.
         */
        public class FetchingResult(
            val ack: String,
            val session: QrcSessionInfo
        ) : SessionState("FetchingResult")

        public class Completed(
            private val id: UUID,
            val payment: QrcPayment,
        ) : SessionState("Completed")

        public class Failed(
            private val id: UUID,
            val reason: CancelReason,
        ) : SessionState("Failed")

        /**
         * All five socket stages share the session and socket fields, so matching on HasSocket
         * reaches the socket whatever the stage; labels read, for example, "HasSocket.Subscribed".
         */
        public sealed class HasSocket(
            public val session: QrcSessionInfo,
            public val socket: QrcSocketMachine,
            detail: String
        ) : SessionState("HasSocket.$detail") {
            public class Connecting(
                session: QrcSessionInfo, socket: QrcSocketMachine
            ) : HasSocket(session, socket, "Connecting")

            public class Subscribing(
                session: QrcSessionInfo, socket: QrcSocketMachine
            ) : HasSocket(session, socket, "Subscribing")

            public class Subscribed(
                session: QrcSessionInfo, socket: QrcSocketMachine
            ) : HasSocket(session, socket, "Subscribed")

            public class Scanned(
                session: QrcSessionInfo, socket: QrcSocketMachine
            ) : HasSocket(session, socket, "Scanned")

            public class Processed(
                session: QrcSessionInfo, socket: QrcSocketMachine
            ) : HasSocket(session, socket, "Processed")
        }

        override fun toString(): String = label
    }
}
