package cardreader.state

import app.storage.CipherWrapper
import bluetooth.ScanSession
import device.protocol.Packet
import state.observable.Observable
import state.observable.Observer
import ui.EventsLoop

/**
 * A reader's own bluetooth link, which its driver uses when the reader's transport finds no USB or
 * dock link: the reader's bluetooth session (V2 or V3) opened on the reader's peripheral.
 */
internal interface BluetoothLink {
    /**
     * Opens the link; [onOpened] each time it can carry messages (again after the reader woke up),
     * [onAsleep] with the reader's wake-up challenge when the reader powers down its data link,
     * [onNotice] with each message the reader sends by itself (a notification), [onClosed] when the
     * link fails or drops.
     */
    fun open(onOpened: () -> Unit, onAsleep: (ByteArray) -> Unit, onNotice: (Packet) -> Unit, onClosed: () -> Unit)

    /** Sends one message and waits for its answer: [onAnswer] with it, or [onFailure]. */
    fun exchange(message: Packet, onAnswer: (Packet) -> Unit, onFailure: () -> Unit)

    /** Encrypts every later message with [encryption]. */
    fun encrypt(encryption: CipherWrapper)

    /** Wakes the sleeping reader with the answer to its wake-up challenge. */
    fun wakeUp(data: ByteArray)

    /** Closes the link; [onClosed] once it is down. */
    fun close(onClosed: () -> Unit)

    companion object {
        /** The V2 reader's link: a power and a data connection ([ReaderV2Transport]). */
        fun v2(name: String, peripheral: ScanSession, eventsLoop: EventsLoop): BluetoothLink =
            SessionLink(eventsLoop, PairingSessionAdapter(ReaderV2Transport(peripheral.address), name, peripheral))

        /** The V3 reader's link ([ReaderV3TransportImpl]). */
        fun v3(name: String, peripheral: ScanSession, eventsLoop: EventsLoop): BluetoothLink =
            SessionLink(eventsLoop, MirivoSessionAdapter(ReaderV3TransportImpl(peripheral.address), name, peripheral))
    }
}

/** What a bluetooth session state means to the link. */
internal sealed class LinkState {
    object Opening : LinkState()
    object Open : LinkState()
    class Asleep(val cnValue: ByteArray) : LinkState()
    class Answered(val answer: Packet) : LinkState()
    class Notified(val notice: Packet) : LinkState()
    object NotAnswered : LinkState()
    object Closed : LinkState()
    object Other : LinkState()
}

/** One kind of bluetooth session, seen through the link's states and commands. */
internal interface SessionAdapter<S> {
    val state: Observable<S>
    fun linkState(state: S): LinkState
    fun connect()
    fun send(message: Packet)
    fun encrypt(encryption: CipherWrapper)
    fun wakeUp(data: ByteArray)
    fun disconnect()
}

/**
 * A link over a bluetooth session: one message in flight at a time (the session refuses another
 * while one waits for its answer; a later one is sent once it is answered or fails), followed on
 * [eventsLoop].
 */
internal class SessionLink<S>(
    private val eventsLoop: EventsLoop,
    private val session: SessionAdapter<S>,
) : BluetoothLink {
    private var observer: Observer<S>? = null
    private var pendingAnswer: ((Packet?) -> Unit)? = null
    private val waiting = ArrayDeque<Pair<Packet, (Packet?) -> Unit>>()

    override fun open(onOpened: () -> Unit, onAsleep: (ByteArray) -> Unit, onNotice: (Packet) -> Unit, onClosed: () -> Unit) = eventsLoop.post {
        var started = false
        val observer = Observer<S> { state ->
            when (val link = session.linkState(state)) {
                is LinkState.Opening -> started = true
                is LinkState.Open -> {
                    started = true
                    onOpened()
                }
                is LinkState.Asleep -> {
                    failAll()
                    onAsleep(link.cnValue)
                }
                is LinkState.Answered -> takePending()?.invoke(link.answer).also { sendNext() }
                is LinkState.NotAnswered -> takePending()?.invoke(null).also { sendNext() }
                is LinkState.Notified -> onNotice(link.notice)
                // The session starts closed: only a close after the connection began counts.
                is LinkState.Closed -> if (started) {
                    stopFollowing()
                    failAll()
                    onClosed()
                }
                is LinkState.Other -> Unit
            }
        }
        stopFollowing()
        this.observer = observer
        session.state.observe(observer, eventsLoop)
        session.connect()
    }

    override fun exchange(message: Packet, onAnswer: (Packet) -> Unit, onFailure: () -> Unit) = eventsLoop.post {
        if (observer == null) {
            onFailure()
        } else {
            waiting.add(message to { answer -> if (answer != null) onAnswer(answer) else onFailure() })
            if (pendingAnswer == null) sendNext()
        }
    }

    private fun sendNext() = waiting.removeFirstOrNull()?.let { (message, answer) ->
        pendingAnswer = answer
        session.send(message)
    }

    override fun encrypt(encryption: CipherWrapper) = session.encrypt(encryption)

    override fun wakeUp(data: ByteArray) = session.wakeUp(data)

    override fun close(onClosed: () -> Unit) = eventsLoop.post {
        stopFollowing()
        failAll()
        // Down once the session is closed: only then can it be opened again.
        session.state.observe(object : Observer<S> {
            override fun onChanged(state: S) {
                if (session.linkState(state) is LinkState.Closed) {
                    session.state.removeObserver(this)
                    onClosed()
                }
            }
        }, eventsLoop)
        session.disconnect()
    }

    private fun stopFollowing() {
        observer?.let { session.state.removeObserver(it) }
        observer = null
    }

    private fun takePending(): ((Packet?) -> Unit)? = pendingAnswer.also { pendingAnswer = null }

    /** The message in flight and those waiting get no answer. */
    private fun failAll() {
        takePending()?.invoke(null)
        generateSequence { waiting.removeFirstOrNull() }.forEach { it.second(null) }
    }
}

private class PairingSessionAdapter(
    private val session: PairingSession,
    private val name: String,
    private val peripheral: ScanSession,
) : SessionAdapter<PairingSession.PairingState> {
    override val state get() = session.state

    override fun linkState(state: PairingSession.PairingState): LinkState =
        when (state) {
            is PairingSession.PairingState.Disconnected -> LinkState.Closed
            is PairingSession.PairingState.ConnectingToPw -> LinkState.Opening
            is PairingSession.PairingState.AwaitingPower -> LinkState.Asleep(state.cnValue)
            is PairingSession.PairingState.ConnectedToRx,
            is PairingSession.PairingState.Encrypted -> LinkState.Open
            is PairingSession.PairingState.Received ->
                if (state.response.isNotification) LinkState.Notified(state.response) else LinkState.Answered(state.response)
            is PairingSession.PairingState.Timeout,
            is PairingSession.PairingState.NotSent -> LinkState.NotAnswered
            else -> LinkState.Other
        }

    override fun connect() = session.sendCommand(PairingSession.PairingCommand.ConnectCommand(name, peripheral))
    override fun send(message: Packet) = session.sendCommand(PairingSession.PairingCommand.SendCommand(message, true))
    override fun encrypt(encryption: CipherWrapper) = session.sendCommand(PairingSession.PairingCommand.EncryptCommand(encryption))
    override fun wakeUp(data: ByteArray) = session.sendCommand(PairingSession.PairingCommand.WakeUpCommand(data))
    override fun disconnect() = session.sendCommand(PairingSession.PairingCommand.DisconnectCommand)
}

private class MirivoSessionAdapter(
    private val session: MirivoSession,
    private val name: String,
    private val peripheral: ScanSession,
) : SessionAdapter<MirivoSession.SessionState> {
    override val state get() = session.state

    override fun linkState(state: MirivoSession.SessionState): LinkState =
        when (state) {
            is MirivoSession.SessionState.Disconnected -> LinkState.Closed
            is MirivoSession.SessionState.ConnectingToPw -> LinkState.Opening
            is MirivoSession.SessionState.AwaitingForPower -> LinkState.Asleep(state.cnValue)
            is MirivoSession.SessionState.ConnectedToRx,
            is MirivoSession.SessionState.Encrypted -> LinkState.Open
            is MirivoSession.SessionState.Received ->
                if (state.response.isNotification) LinkState.Notified(state.response) else LinkState.Answered(state.response)
            is MirivoSession.SessionState.Timeout,
            is MirivoSession.SessionState.NotSent -> LinkState.NotAnswered
            else -> LinkState.Other
        }

    override fun connect() = session.send(MirivoSession.Command.Connect(name, peripheral))
    override fun send(message: Packet) = session.send(MirivoSession.Command.Send(message, true))
    override fun encrypt(encryption: CipherWrapper) = session.send(MirivoSession.Command.Encrypt(encryption))
    override fun wakeUp(data: ByteArray) = session.send(MirivoSession.Command.WakeUp(data))
    override fun disconnect() = session.send(MirivoSession.Command.Disconnect)
}
