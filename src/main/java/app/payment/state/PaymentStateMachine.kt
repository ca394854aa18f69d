package app.payment.state

import cardreader.AccessibilityConfiguration
import cardreader.AccessibilityMode
import cardreader.state.ReaderDriver
import com.torlatro.sdk.feature.cardreader.readers.core.Reader
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import device.protocol.Packet
import state.observable.Observer
import ui.EventsLoop

/**
 * The driver of the pinpad built into the device (the Mirivo Touch). Its messages go over the
 * device's socket to the pinpad; every reader made for it shares that one socket. The
 * accessibility modes and their configurations are read from the pinpad when asked.
 */
internal class PaymentStateMachine(
    name: String,
    private val accessibilityModes: () -> List<AccessibilityMode>,
    private val accessibilityConfigurations: (AccessibilityMode) -> List<AccessibilityConfiguration>,
    private val eventsLoop: EventsLoop,
    private val socket: SocketConnection,
) : ReaderDriver(name, ReaderModel.MirivoTouchV1, null, eventsLoop), Reader {

    /** Follows the socket while it is open for this reader: opened and closed, and the answers. */
    private var socketObserver: Observer<SocketConnection.State>? = null
    private var pendingAnswer: ((Packet?) -> Unit)? = null

    override fun open(onOpened: () -> Unit, onClosed: () -> Unit) = eventsLoop.post {
        var started = false
        var opened = false
        val observer = Observer<SocketConnection.State> { state ->
            when (state) {
                is SocketConnection.State.Connecting -> started = true

                is SocketConnection.State.Ready -> if (!opened) {
                    started = true
                    opened = true
                    onOpened()
                }

                // A notification is the pinpad's own message, not an answer.
                is SocketConnection.State.Received ->
                    if (state.response.isNotification) notified(state.response) else if (state.command != null) takePending()?.invoke(state.response)

                is SocketConnection.State.Timeout,
                is SocketConnection.State.NotSent -> takePending()?.invoke(null)

                // The socket starts disconnected: only a close after the connection began counts.
                is SocketConnection.State.Disconnected,
                is SocketConnection.State.Invalid -> if (started) {
                    stopObserving()
                    takePending()?.invoke(null)
                    onClosed()
                }

                else -> Unit
            }
        }
        stopObserving()
        socketObserver = observer
        socket.state.observe(observer, eventsLoop)
        socket.sendCommand(SocketConnection.Command.Connect)
    }

    private fun stopObserving() {
        socketObserver?.let { socket.state.removeObserver(it) }
        socketObserver = null
    }

    private fun takePending(): ((Packet?) -> Unit)? = pendingAnswer.also { pendingAnswer = null }

    override fun exchange(message: Packet, onAnswer: (Packet) -> Unit, onFailure: () -> Unit) = eventsLoop.post {
        if (socketObserver == null) {
            onFailure()
        } else {
            pendingAnswer = { answer -> if (answer != null) onAnswer(answer) else onFailure() }
            socket.sendCommand(SocketConnection.Command.Send(message))
        }
    }

    override fun close(onClosed: () -> Unit) = eventsLoop.post {
        stopObserving()
        takePending()?.invoke(null)
        socket.sendCommand(SocketConnection.Command.Disconnect)
        onClosed()
    }
}
