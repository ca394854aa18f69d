/*
 * Drives the Touch V1 reader connection as a state machine that keeps one shared state value,
 * starting at Disconnected. Each external command or internal event becomes an Action, and reduce
 * picks the next state from the current one under a single lock. mutate receives the prior state
 * (a) and the new one (b) and carries out the side effects: it starts the worker thread, writes
 * packets, schedules or cancels the response timer, and closes sockets. Follow-up actions go
 * through enqueue, so they are applied as later transitions on the events loop rather than inside
 * the current update.
 */
package app.payment.state

import device.protocol.Packet
import state.observable.MutableState
import state.observable.Observable
import ui.EventsLoop
import ui.ThreadFactories
import app.logging3.Logger as Logger2
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * State machine driving the socket connection to the Touch V1 reader.
 */
internal class ReaderTouchV1Transport(
    loop: EventsLoop,
    private val manager: AccessibilityController
) : SocketConnection {

    /**
     * Every reduce step runs under this lock, and so does posting to the loop, so one action is
     * reduced at a time.
     */
    private val lock = Any()
    private val loop: EventsLoop = loop
    private val logger: Logger2 = Logger2.transportLogger
    /**
     * mutate is passed to MutableState.create as the change handler, so every state change is seen
     * by its side-effect code.
     */
    override val state: MutableState<SocketConnection.State> = MutableState.create(SocketConnection.State.Disconnected, ::mutate)

    /**
     * Maps each public command to an Action and applies it at once on the caller's thread, unlike
     * enqueue, which defers the action to the loop.
     */
    override fun sendCommand(command: SocketConnection.Command) {
        logger.log("Command: $command")
        applyTransition(
            when (command) {
                is SocketConnection.Command.Connect -> Action.Connect
                is SocketConnection.Command.Send -> Action.Request(command.command, command.hasResponse, command.timeout)
                is SocketConnection.Command.Disconnect -> Action.Disconnect
            }
        )
    }

    /**
     * Returns the Boolean from state.update; the previous and next states are logged together with
     * the action.
     */
    private fun applyTransition(action: Action): Boolean {
        return synchronized(lock) {
            state.update { prev ->
                val next = reduce(prev, action)
                logger.log("State: $prev -> $next Action: $action")
                next
            }
        }
    }

    /**
     * Runs on the worker thread that mutate starts when the state enters Connecting.
     */
    private fun readerThreadFn() {
        logger.log("Starting reader thread")
        manager.startSession(30L, TimeUnit.SECONDS)
        logger.log("Could not open pinpad")
        // Once startSession returns, Disconnected is queued, and reduceDisconnected maps any
        // current state to Disconnected.
        enqueue(Action.Disconnected)
        logger.log("Reader thread stopped")
    }

    /**
     * Side effects of a transition from a to b; most branches end by enqueuing the next action,
     * which keeps the machine moving without nested updates.
     */
    private fun mutate(a: SocketConnection.State, b: SocketConnection.State) {
        when (b) {
            is SocketConnection.State.Connecting -> {
                when (a) {
                    // Entering Connecting from any other state starts a fresh worker; the hash
                    // code in the thread name tells the threads of separate instances apart.
                    !is SocketConnection.State.Connecting -> {
                        // start the reader thread when entering Connecting
                        ThreadFactories.newThread("touchV1-${hashCode()}-worker") { readerThreadFn() }.start()
                    }
                    else -> {
                        val fromConnecting = a
                        // Connecting to Connecting is accepted only when needToDisconnect flips,
                        // for example false to true through reduceDisconnect.
                        if (fromConnecting.needToDisconnect == b.needToDisconnect) {
                            throw AssertionError("The state transition is not allowed")
                        }
                    }
                }
            }

            is SocketConnection.State.Disconnecting, is SocketConnection.State.Disconnected -> {
                // The socket belongs to the prior state, so it is closed here when the state
                // leaves it; a failed close is only logged and the transition still stands.
                if (a is SocketHolder) {
                    try {
                        a.socket.close()
                    } catch (e: IOException) {
                        logger.error("Can't close connection", e)
                    }
                }
            }

            is SocketConnection.State.Sent -> {
                // Only a change from Ready, or from an unsolicited Received, writes to the socket.
                // The Sent built by ListenFor comes from a Received that holds a command, so the
                // command is not written a second time and no second timer is started.
                if (a !is SocketConnection.State.Ready && !(a is SocketConnection.State.Received && a.command == null)) return
                logger.log("App -> Reader ${b.command}")
                try {
                    b.command.writeTo(b.socket)
                    // For a packet that expects no reply, Ready(command) is queued; reduceReady
                    // matches it to this Sent by identity and returns to Ready.
                    if (!b.waitForResponse) {
                        enqueue(Action.Ready(b.command))
                        return
                    }
                    // A timeout of 0 or less means no timer is scheduled. Every timer uses the
                    // same name, which is the name cancel uses on a matching reply.
                    if (b.timeout > 0L) {
                        loop.schedule(
                            "TouchReaderV1TransportConnectionTimeout",
                            b.timeout,
                            TimeUnit.SECONDS
                        ) { enqueue(Action.Timeout(b.command)) }
                    }
                } catch (e: IOException) {
                    logger.error("Error sending data", e)
                    // The queued RequestFail turns Sent into NotSent, and NotSent then queues
                    // Ready(null), which returns the machine to Ready.
                    enqueue(Action.RequestFail)
                }
            }

            is SocketConnection.State.Received -> {
                // Three cases are possible. An unsolicited packet (command null) is acknowledged
                // at once. A reply whose sequence matches the command, for example 5 and 5,
                // cancels the timer and finishes. Any other packet, such as a notification
                // arriving while a reply is pending, goes back to waiting through ListenFor.
                val command = b.command
                if (command == null) {
                    enqueue(Action.Ready(b.response))
                } else if (command.sequence == b.response.sequence) {
                    loop.cancel("TouchReaderV1TransportConnectionTimeout")
                    enqueue(Action.Ready(b.response))
                } else {
                    // reduceListenFor rebuilds Sent with a timeout of 0, and the Sent branch above
                    // skips writing it again. The timer scheduled for the first send is not
                    // cancelled here, so its Timeout action still matches this command by
                    // identity.
                    enqueue(Action.ListenFor(command, b.response))
                }
            }

            is SocketConnection.State.DroppingConnection -> enqueue(Action.Disconnect)
            is SocketConnection.State.Timeout, is SocketConnection.State.NotSent -> enqueue(Action.Ready(null))
            else -> {
                // Any other target state, such as Ready or Invalid, must not be reached from a
                // state that holds a socket unless the target holds one as well.
                if (a is SocketHolder && b !is SocketHolder) {
                    throw AssertionError("Leaked connection. $a -> $b")
                }
            }
        }
    }

    /**
     * Posting defers the action to the loop thread, where applyTransition takes the lock again.
     */
    private fun enqueue(action: Action) {
        synchronized(lock) { loop.post { applyTransition(action) } }
    }

    // ---- Reducer ----

    fun reduce(current: SocketConnection.State, action: Action): SocketConnection.State {
        return when (action) {
            is Action.Connect -> reduceConnect(current, action)
            is Action.Accepted -> reduceAccepted(current, action)
            is Action.Request -> reduceRequest(current, action)
            is Action.Received -> reduceReceived(current, action)
            is Action.ListenFor -> reduceListenFor(current, action)
            is Action.Ready -> reduceReady(current, action)
            is Action.RequestFail -> reduceRequestFail(current, action)
            is Action.Timeout -> reduceTimeout(current, action)
            is Action.Disconnect -> reduceDisconnect(current, action)
            is Action.Disconnected -> reduceDisconnected(current, action)
            is Action.Cancel -> reduceCancel(current, action)
        }
    }

    /**
     * Disconnected becomes Connecting(false), and Connecting(true) is cleared back to
     * Connecting(false). Every other state, including Connecting(false), is returned unchanged.
     */
    private fun reduceConnect(state: SocketConnection.State, action: Action.Connect): SocketConnection.State {
        return if (state is SocketConnection.State.Disconnected) {
            SocketConnection.State.Connecting(false)
        } else if (!(state is SocketConnection.State.Connecting && state.needToDisconnect)) {
            state
        } else {
            SocketConnection.State.Connecting(false)
        }
    }

    /**
     * While connecting there is no socket to close yet, so the request is stored as
     * Connecting(true) and handled in reduceAccepted. States that hold a connection move to
     * Disconnecting.
     */
    private fun reduceDisconnect(state: SocketConnection.State, action: Action.Disconnect): SocketConnection.State {
        return if (state is SocketConnection.State.Disconnecting || state == SocketConnection.State.Disconnected) {
            state
        } else if (state is SocketConnection.State.Connecting) {
            SocketConnection.State.Connecting(true)
        } else {
            SocketConnection.State.Disconnecting
        }
    }

    /**
     * Unconditional, so the end of the worker thread always lands in Disconnected.
     */
    private fun reduceDisconnected(state: SocketConnection.State, action: Action.Disconnected): SocketConnection.State {
        return SocketConnection.State.Disconnected
    }

    /**
     * A connection accepted after a disconnect request becomes DroppingConnection, which mutate
     * turns into a queued Disconnect that closes the socket.
     */
    private fun reduceAccepted(state: SocketConnection.State, action: Action.Accepted): SocketConnection.State {
        if (state is SocketConnection.State.Connecting) {
            val socket = action.getRequest()
            return if (!state.needToDisconnect) {
                SocketConnection.State.Ready(socket)
            } else {
                SocketConnection.State.DroppingConnection(socket)
            }
        }
        return state
    }

    private fun reduceListenFor(state: SocketConnection.State, action: Action.ListenFor): SocketConnection.State {
        return if (state is SocketConnection.State.Received) {
            // Identity check: if another packet has replaced this response in the meantime, the
            // ListenFor is stale and is ignored.
            if (state.response !== action.response) {
                state
            } else {
                SocketConnection.State.Sent(state.socket, action.command, true, 0L)
            }
        } else if (state is SocketConnection.State.Disconnecting || state === SocketConnection.State.Disconnected) {
            state
        } else if (state is SocketConnection.State.Invalid) {
            state
        } else {
            throw TransitionException(state, action)
        }
    }

    /**
     * Cancel is allowed only while connecting; in any other state it raises TransitionException.
     */
    private fun reduceCancel(state: SocketConnection.State, action: Action.Cancel): SocketConnection.State {
        return if (state !is SocketConnection.State.Connecting) {
            throw TransitionException(state, action)
        } else {
            SocketConnection.State.Invalid
        }
    }

    private fun reduceReady(state: SocketConnection.State, action: Action.Ready): SocketConnection.State {
        return when {
            state is SocketConnection.State.Timeout -> SocketConnection.State.Ready(state.socket)
            state is SocketConnection.State.NotSent -> SocketConnection.State.Ready(state.socket)
            // Ready actions are matched by reference, so an equal but different packet object
            // leaves the state unchanged.
            state is SocketConnection.State.Received ->
                if (action.command === state.response) SocketConnection.State.Ready(state.socket) else state
            state is SocketConnection.State.Sent ->
                if (action.command === state.command) {
                    // A Ready for a Sent that still waits for a reply breaks the rules, because
                    // such a Sent may end only through a Received, a Timeout or a RequestFail.
                    if (state.waitForResponse) {
                        throw TransitionException(state, action)
                    }
                    // Finish command
                    SocketConnection.State.Ready(state.socket)
                } else {
                    state
                }
            state is SocketConnection.State.Ready -> state
            state is SocketConnection.State.Disconnecting || state === SocketConnection.State.Disconnected || state is SocketConnection.State.Invalid -> state
            else -> throw TransitionException(state, action)
        }
    }

    /**
     * A new request is accepted in Ready, or while an unsolicited notification is being handled;
     * during teardown it is silently dropped.
     */
    private fun reduceRequest(state: SocketConnection.State, action: Action.Request): SocketConnection.State {
        return if (state is SocketConnection.State.Ready) {
            SocketConnection.State.Sent(state.socket, action.command, action.waitForResponse, action.timeout)
        } else if (state is SocketConnection.State.Received) {
            // A Received that carries a pending command, or that holds a reply that is not a
            // notification, is still in the middle of a request, so a second request raises
            // TransitionException.
            if (state.command != null || !state.response.isNotification) {
                throw TransitionException(state, action)
            }
            SocketConnection.State.Sent(state.socket, action.command, action.waitForResponse, action.timeout)
        } else if (state is SocketConnection.State.Disconnecting || state === SocketConnection.State.Disconnected) {
            state
        } else {
            throw TransitionException(state, action)
        }
    }

    private fun reduceRequestFail(state: SocketConnection.State, action: Action.RequestFail): SocketConnection.State {
        return when {
            state is SocketConnection.State.Sent -> SocketConnection.State.NotSent(state.socket, state.command)
            state === SocketConnection.State.Disconnected -> state
            state is SocketConnection.State.Disconnecting -> state
            state is SocketConnection.State.Invalid -> state
            else -> throw TransitionException(state, action)
        }
    }

    private fun reduceReceived(state: SocketConnection.State, action: Action.Received): SocketConnection.State {
        return when {
            state is SocketConnection.State.Disconnecting -> state
            state is SocketConnection.State.DroppingConnection -> state
            // Packets arriving during teardown are ignored, while a packet in a state with no
            // socket, such as Connecting, raises an error.
            state !is SocketHolder -> throw AssertionError("Received command in unappropriated state")
            else -> {
                logger.log("App <- Reader ${action.getResponse()}")
                if (state is SocketConnection.State.Sent) {
                    // In Sent, a reply with a different sequence is dropped, for example sequence
                    // 7 while command 5 is pending. Notifications are always taken and keep the
                    // pending command attached.
                    if (!action.getResponse().isNotification && action.getResponse().sequence != state.command.sequence) {
                        state
                    } else {
                        SocketConnection.State.Received(state.socket, state.command, action.getResponse())
                    }
                } else if (state is SocketConnection.State.Received) {
                    if (action.getResponse().isNotification) {
                        val prev = state.command
                        if (prev != null) {
                            // If the pending command's sequence equals the reply already held, the
                            // command has been answered, so the new notification is stored as
                            // unsolicited (null).
                            SocketConnection.State.Received(state.socket, if (prev.sequence == state.response.sequence) null else prev, action.getResponse())
                        } else {
                            SocketConnection.State.Received(state.socket, null, action.getResponse())
                        }
                    } else {
                        val cmd = state.command
                        // A reply that is not a notification replaces the held packet only when it
                        // answers the pending command.
                        if (cmd != null && cmd.sequence == action.getResponse().sequence) {
                            SocketConnection.State.Received(state.socket, cmd, action.getResponse())
                        } else {
                            state
                        }
                    }
                } else if (state is SocketConnection.State.NotSent) {
                    if (action.getResponse().isNotification) {
                        SocketConnection.State.Received(state.socket, null, action.getResponse())
                    } else if (state.command.sequence == action.getResponse().sequence) {
                        SocketConnection.State.Disconnecting
                    } else {
                        state
                    }
                } else if (!action.getResponse().isNotification) {
                    // In the remaining socket states, such as Timeout, replies that are not
                    // notifications are dropped, and notifications are accepted only in Ready.
                    state
                } else {
                    if (state is SocketConnection.State.Ready) {
                        SocketConnection.State.Received(state.socket, null, action.getResponse())
                    } else {
                        throw TransitionException(state, action)
                    }
                }
            }
        }
    }

    /**
     * A timer fires for a specific command; if the state has since moved on or holds a different
     * command by identity, the Timeout is ignored.
     */
    private fun reduceTimeout(state: SocketConnection.State, action: Action.Timeout): SocketConnection.State {
        return if (state is SocketConnection.State.Sent) {
            if (state.command === action.command) {
                SocketConnection.State.Timeout(state.socket, state.command)
            } else state
        } else state
    }

    /**
     * Actions that carry packets are compared by reference in the reducers; the toString overrides
     * feed the transition logs.
     */
    sealed class Action {
        object Connect : Action() {
            override fun toString(): String = "Connect"
        }

        class Accepted : Action() {
            fun getRequest(): AccessibilitySession { throw kotlin.NullPointerException() }
        }

        object RequestFail : Action() {
            override fun toString(): String = "RequestFail"
        }

        class Ready(val command: Packet?) : Action() {
            override fun toString(): String = "Ready($command)"
        }

        object Disconnect : Action() {
            override fun toString(): String = "Disconnect"
        }

        object Disconnected : Action() {
            override fun toString(): String = "Disconnected"
        }

        class Cancel : Action()

        class Timeout(val command: Packet) : Action() {
            override fun toString(): String = "Timeout($command)"
        }

        class Request(
            val command: Packet,
            val waitForResponse: Boolean,
            val timeout: Long
        ) : Action() {
            override fun toString(): String = "Request($command, $waitForResponse, $timeout)"
        }

        class ListenFor(
            val command: Packet,
            val response: Packet
        ) : Action() {
            override fun toString(): String = "ListenFor($command, $response)"
        }

        class Received : Action() {
            fun getResponse(): Packet { throw kotlin.NullPointerException() }
        }
    }

    /**
     * Extends AssertionError, so a catch of Exception does not stop it from escaping an illegal
     * transition.
     */
    class TransitionException(state: SocketConnection.State, action: Action) :
        AssertionError("Action $action is not supported in state $state")
}
