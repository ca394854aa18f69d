package cardreader.state

import app.logging3.Logger
import cardreader.CardReaderInfo
import cardreader.Command2
import cardreader.ReaderEvent
import cardreader.ReaderFeatures
import cardreader.ReaderSoftwareInfo
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderColor
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import device.protocol.DeviceInfo
import device.protocol.Packet
import device.protocol.parseDeviceInfo
import device.protocol.toApduCommand
import device.protocol.toReaderColor
import readers.ClearErrorAction
import readers.DisconnectAction
import readers.RetryAction
import state.observable.MutableState
import state.observable.Observable
import ui.EventsLoop

/**
 * The part of a reader driver that every reader model shares: it turns the commands sent to the
 * reader into reader protocol messages on the model's link, and the reader's answers into the
 * states its listeners read.
 *
 * RetryAction opens the link: Connecting, then Unknown once the link is up (or Disconnected when it
 * fails). ClearErrorAction asks the connected reader for its device info: NotConfigured with the
 * reader's description, or Invalid when the reader does not answer. DisconnectAction closes the
 * link: Disconnecting, then Disconnected. A link that drops by itself gives Disconnected. Every
 * other command is refused (handle answers false).
 */
internal abstract class ReaderDriver(
    protected val name: String,
    private val model: ReaderModel,
    private val color: ReaderColor?,
    private val eventsLoop: EventsLoop,
) : CardReaderState {
    protected val logger: Logger = Logger.create("ReaderDriver")[name]

    private val mutableState: MutableState<ReaderEvent> = MutableState.create(CardReaderState.StateBase.Initial)

    override val state: Observable<ReaderEvent>
        get() = mutableState

    private val sequence = CyclicShortCounter()

    /** Opens the link; [onOpened] once it can carry messages, [onClosed] when it fails or drops. */
    protected abstract fun open(onOpened: () -> Unit, onClosed: () -> Unit)

    /** Sends one message and waits for its answer: [onAnswer] with it, or [onFailure]. */
    protected abstract fun exchange(message: Packet, onAnswer: (Packet) -> Unit, onFailure: () -> Unit)

    /** Closes the link; [onClosed] once it is down. */
    protected abstract fun close(onClosed: () -> Unit)

    override fun handle(command: Command2): Boolean {
        var accepted = false
        mutableState.update { current ->
            val next = reduce(current, command)
            accepted = next != null
            next ?: current
        }
        logger.debug("$command ${if (accepted) "accepted" else "refused"}")
        if (accepted) {
            when (command) {
                is RetryAction -> open(
                    onOpened = { post { if (it is CardReaderState.StateBase.Connecting) CardReaderState.StateBase.Unknown else null } },
                    onClosed = { post { if (it is CardReaderState.StateBase.Disconnecting) null else CardReaderState.StateBase.Disconnected } },
                )

                is ClearErrorAction -> exchange(
                    command.toApduCommand(sequence.nextShort()),
                    onAnswer = { answer ->
                        val info = describe(answer.parseDeviceInfo())
                        post { if (it is CardReaderState.StateBase.Unknown) CardReaderState.StateBase.NotConfigured(info) else null }
                    },
                    onFailure = { post { if (it is CardReaderState.StateBase.Unknown) CardReaderState.StateBase.Invalid else null } },
                )

                is DisconnectAction -> close(
                    onClosed = { post { CardReaderState.StateBase.Disconnected } },
                )
            }
        }
        return accepted
    }

    /** The next state for [command], or null when the reader does not take it in [current]. */
    private fun reduce(current: ReaderEvent, command: Command2): ReaderEvent? =
        when (command) {
            is RetryAction -> when (current) {
                is CardReaderState.StateBase.Initial,
                is CardReaderState.StateBase.Disconnected,
                is CardReaderState.StateBase.Invalid -> CardReaderState.StateBase.Connecting
                else -> null
            }

            // Asked again while connected, the reader is asked again.
            is ClearErrorAction -> if (current is CardReaderState.StateBase.Unknown) current else null

            is DisconnectAction -> when (current) {
                is CardReaderState.StateBase.Initial,
                is CardReaderState.StateBase.Disconnected,
                is CardReaderState.StateBase.Disconnecting -> null
                else -> CardReaderState.StateBase.Disconnecting
            }

            else -> null
        }

    /** Applies [transition] on the events loop; a null result leaves the state as it is. */
    private fun post(transition: (ReaderEvent) -> ReaderEvent?) {
        eventsLoop.post {
            mutableState.update { current -> transition(current) ?: current }
        }
    }

    /** The reader's description from its device info; what the reader leaves out stays empty. */
    private fun describe(deviceInfo: DeviceInfo): CardReaderInfo =
        CardReaderInfo(
            model = model,
            name = name,
            color = color ?: deviceInfo.readerColor.toReaderColor(),
            serial = deviceInfo.serial.orEmpty(),
            capabilities = deviceInfo.capabilities ?: ReaderFeatures.fromFlags(0L),
            software = deviceInfo.software ?: ReaderSoftwareInfo(0L, "", ""),
            dukptKsnSize = deviceInfo.dukptKsnSize,
        )
}
