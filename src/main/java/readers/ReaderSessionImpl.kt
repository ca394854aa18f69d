/*
 * Turns a reader driver's events into the disconnected, sleeping or connected state that the
 * manager reads. create builds the session, which starts observing the driver on the events loop.
 * Each event can first replace the kept description, saving it to the store when it differs. It
 * can then update the last battery level. Only after both is it mapped to a state, whose change
 * goes to the listener. ResetAction detaches the observer, sends DisconnectAction and forces the
 * disconnected state.
 */
package readers

import app.notification.update.ReaderStateListener
import app.storage.ReaderStore
import asn1.CardReaderState
import cardreader.BatteryState
import cardreader.CardReaderInfo
import cardreader.CommandHandler
import cardreader.ReaderEvent
import cardreader.ReaderOperation
import cardreader.Translations
import com.torlatro.sdk.feature.cardreader.payment.PaymentFeature
import state.observable.MutableState
import state.observable.Observable
import state.observable.Observer
import ui.EventsLoop
import cardreader.state.CardReaderState.StateBase

/**
 * The session of the reader stored under [tag], following [reader] on [eventsLoop] and telling
 * [listener] each change of its state.
 */
internal fun ReaderSession.Companion.create(
    tag: String,
    info: CardReaderInfo,
    reader: CommandHandler,
    readerStore: ReaderStore,
    translations: Translations,
    listener: ReaderStateListener,
    eventsLoop: EventsLoop,
    transactionsManager: PaymentFeature,
): ReaderSession = ReaderSessionImpl(tag, info, reader, readerStore, listener, eventsLoop)

/**
 * Follows one paired reader from the moment the manager lists it: the reader's events become the
 * manager's view of it (disconnected, asleep or connected), the description the reader reports
 * replaces the stored one, and the listener hears of every change. ResetAction stops following the
 * reader and disconnects it.
 */
internal class ReaderSessionImpl(
    private val tag: String,
    private var info: CardReaderInfo,
    override val reader: CommandHandler,
    private val readerStore: ReaderStore,
    private val listener: ReaderStateListener,
    eventsLoop: EventsLoop,
) : ReaderSession {

    // The listener is wired into the state itself. So the disconnected state set by ResetAction
    // reaches it just like the states built from events.
    override val state: MutableState<CardReaderState> =
        MutableState.create(CardReaderState.DisconnectedState(tag, info)) { old, new ->
            listener.onStateChanged(old, new)
        }

    /** The last battery level the reader reported; kept while it reports nothing newer. */
    private var battery: BatteryState = BatteryState.Unknown

    private val readerObserver = Observer<ReaderEvent> { event ->
        reportedInfo(event)?.takeIf { it != info }?.let {
            info = it
            // info is replaced before toState runs, so the state built for this same event already
            // carries the new description.
            readerStore.save(tag, it)
        }
        // Events without battery data keep the earlier level. So a state built from, for example,
        // a Ready event still shows the last reported battery.
        reportedBattery(event)?.let { battery = it }
        state.update { toState(event) }
    }

    init {
        // Observing starts in init, so events reach the session as soon as it exists, delivered on
        // eventsLoop.
        reader.state.observe(readerObserver, eventsLoop)
    }

    override fun dispatch(action: ReaderSession.ReaderAction) {
        when (action) {
            is ReaderSession.ReaderAction.ResetAction -> {
                // The observer is removed first, so later driver events no longer reach this
                // session and cannot replace the disconnected state set below.
                reader.state.removeObserver(readerObserver)
                reader.handle(DisconnectAction)
                // This is set directly instead of waiting for the driver to report Disconnected,
                // because the driver is no longer observed.
                state.update { CardReaderState.DisconnectedState(tag, info) }
            }
        }
    }

    // Only Ready sets operation to Ready. Every driver state not listed here counts as connected
    // without it, and the controller then reports that reader as not online.
    private fun toState(event: ReaderEvent): CardReaderState =
        when (event) {
            is StateBase.Initial,
            is StateBase.Connecting,
            is StateBase.AttachedToTransport,
            is StateBase.Disconnecting,
            is StateBase.Disconnected,
            is StateBase.Invalid,
            is StateBase.InvalidKey,
            is StateBase.Unauthorized,
            is StateBase.PairingFailed -> CardReaderState.DisconnectedState(tag, info)

            is StateBase.FallingInSleep,
            is StateBase.DeepSleep,
            is StateBase.Sleeping,
            is StateBase.WakingUp,
            is StateBase.AwaitingAwake -> CardReaderState.SleepingState(tag, info)

            is StateBase.Ready -> CardReaderState.CardReaderUpdating(tag, info, battery, operation = ReaderOperation.Ready, session = reader)

            else -> CardReaderState.CardReaderUpdating(tag, info, battery, session = reader)
        }

    // Only these three event kinds carry a description; any other event leaves info unchanged.
    private fun reportedInfo(event: ReaderEvent): CardReaderInfo? =
        when (event) {
            is ReaderEvent.ReaderInfoEvent -> event.info
            is ReaderEvent.ReaderInfoUpdateEvent -> event.info
            is ReaderEvent.ReaderInfoSettingsEvent -> event.info
            else -> null
        }

    // ReaderInfoSettingsEvent is the one kind that carries both a description and a battery level.
    private fun reportedBattery(event: ReaderEvent): BatteryState? =
        when (event) {
            is ReaderEvent.ReaderInfoSettingsEvent -> event.stats.getCardData()
            is ReaderEvent.ReaderStatusEvent -> event.stats.getCardData()
            is ReaderEvent.ReaderSessionEvent -> event.stats.getCardData()
            is ReaderEvent.ReaderStateEvent -> event.stats.getCardData()
            is ReaderEvent.ReaderPresenceEvent -> event.stats.getCardData()
            else -> null
        }
}
