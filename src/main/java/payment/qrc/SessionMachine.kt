/*
 * Runs the QRC socket as a state machine: actions are posted to the events loop and applied one at
 * a time to an observable state, and socket callbacks feed internal actions back the same way.
 * Each transition returns the current state unchanged unless that state fits the action, so
 * out-of-order actions are ignored. Side effects run once the new state is known: a socket the new
 * state no longer holds is closed, and the subscribe request is sent on Send.
 */
package payment.qrc

import app.logging3.Logger as Logger2
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import payment.qrc.ClientRequest.PongRequest
import payment.qrc.QrcSocketMachine.Action
import payment.qrc.QrcSocketMachine.SocketEvent
import payment.qrc.QrcSocketMachine.State
import payment.qrc.QrcSocketMachine.State.ClosedState
import payment.qrc.QrcSocketMachine.State.EventState
import payment.qrc.QrcSocketMachine.State.HasSocket
import payment.qrc.QrcSocketMachine.State.InitialState
import payment.qrc.QrcSocketMachine.State.OpeningState
import payment.qrc.QrcSocketMachine.State.ReadyState
import payment.qrc.ServerMessage.Ping
import state.observable.MutableState
import state.observable.Observable
import ui.EventsLoop

/**
 * State machine around the QRC socket.
 *
 * Initial --Start--> Opening --OnOpened--> Ready --OnMessage--> Event --OnMessageDone--> Ready
 *
 * Stop and OnClosed lead to Closed from any state; leaving a state that holds a socket closes it.
 * A Send action that ends in Ready writes the subscribe request to the socket.
 */
/**
 * Makes the machine's state holder; the argument, if given, runs on each change with the old and
 * the new state.
 */
internal typealias MutableStateFactory<T> = (((oldState: T, newState: T) -> Unit)?) -> MutableState<T>

internal class SessionMachine(
    private val socketFactory: (String, WebSocketListener) -> WebSocket,
    private val eventsLoop: EventsLoop,
    l: Logger2,
    stateFactory: MutableStateFactory<State> = { action -> MutableState.create(InitialState, mutate = action) }
) : QrcSocketMachine {

    private val log: Logger2 = l["QrcSocket"]

    private val mutableState: MutableState<State> = stateFactory(null)

    override fun dispatch(action: Action) {
        // Posting instead of processing directly makes transitions from callers and from socket
        // callbacks run in the loop's order.
        eventsLoop.post { process(action) }
    }
    private fun process(action: Action) {
        // Send keeps the state as it is; its only effect is the write done in performSideEffects,
        // which sees both the old and the new state.
        mutableState.update { s ->
            val newState = when (action) {
                is Action.StartAction -> createSession(s, socketFactory, action.url)
                is Action.StopAction -> ClosedState
                is Action.SendAction -> s
                is Action.InternalAction.OnOpened -> markConnected(s)
                is Action.InternalAction.OnClosed -> ClosedState
                is Action.InternalAction.OnMessage -> bindState(s, action.event)
                is Action.InternalAction.OnMessageDone -> markReady(s, action.event)
            }
            log.log("State: $s -> $newState Action: $action")
            performSideEffects(s, newState, action)
            newState
        }
    }

    private fun performSideEffects(s: State, newState: State, action: Action) {
        // The socket is closed with normal code 1000 only when leaving a state that holds one for
        // a state that does not, e.g. Ready to Closed after Stop or OnClosed.
        if (s is HasSocket && newState !is HasSocket) {
            s.socket.close(1000, null)
        }
        // Since Send leaves the state unchanged, the subscribe is written only if the machine is
        // already Ready; a Send in Opening, Event or Closed sends nothing.
        if (newState is ReadyState && action is Action.SendAction) {
            val request = action.event.toSubscribeRequest().serializeRequest()
            newState.socket.send(request.toString())
        }
    }

    // Only Ready accepts a message; the event is held in EventState together with the same socket.
    private fun bindState(s: State, event: SocketEvent): State =
        (s as? ReadyState)?.let { EventState(event, s.socket) } ?: s

    // Returns to Ready only for the very same event object, compared by identity, so a done for
    // any other event leaves the state alone.
    private fun markReady(s: State, event: SocketEvent): State =
        (s as? EventState)?.let { if (event === s.event) ReadyState(s.socket) else s } ?: s

    private fun markConnected(s: State): State {
        return (s as? OpeningState)?.let { ReadyState(s.socket) } ?: s
    }

    // Only Initial opens a socket, so a second Start does not create another one.
    private fun createSession(
        state: State,
        socketFactory: (String, WebSocketListener) -> WebSocket,
        url: String
    ) = (state as? InitialState)?.let { OpeningState(socketFactory(url, BackupSocketListener())) } ?: state

    override val state: Observable<State>
        get() = mutableState

    // Each callback posts to the events loop and then calls process directly, since it already
    // runs on the loop; both a close and a failure end in OnClosed.
    private inner class BackupSocketListener : WebSocketListener() {
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            eventsLoop.post {
                super.onClosed(webSocket, code, reason)
                process(Action.InternalAction.OnClosed)
            }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            eventsLoop.post {
                super.onFailure(webSocket, t, response)
                process(Action.InternalAction.OnClosed)
            }
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            eventsLoop.post {
                super.onMessage(webSocket, text)
                log.log("Socket App -> Backup $text")
                val response = text.parseResponse()
                // Pings are answered with a pong on the same socket and never reach the state
                // machine.
                if (response == Ping) {
                    webSocket.send(PongRequest.serializeRequest().toString())
                    return@post
                }
                val event = response?.toMachineAction()
                // Message and done are processed back to back, so the machine passes through
                // EventState and returns to Ready within one posted task; text that does not parse
                // or map to an event is dropped.
                event?.also {
                    process(Action.InternalAction.OnMessage(it))
                    process(Action.InternalAction.OnMessageDone(it))
                }
            }
        }

        override fun onOpen(webSocket: WebSocket, response: Response) {
            eventsLoop.post {
                super.onOpen(webSocket, response)
                process(Action.InternalAction.OnOpened)
            }
        }
    }
}
