/*
 * Keeps a tag-keyed registry of card readers as they are detected and lost, and reports reader
 * resets to analytics. Each detected reader gets an entry that observes the reader's state on the
 * events loop and remembers the last state it saw. When a Resetting state arrives, the entry
 * tracks an event carrying that earlier state, the formatted command status and the SDK version.
 * Map changes are made under a lock on the registry, while starting and stopping observation
 * happen outside it.
 */
package cardreader.state

import analytics2.AnalyticsEvent2
import analytics2.AnalyticsTracker
import cardreader.CommandHandler
import cardreader.ReaderEvent
import cardreader.ReaderListener
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import device.DeviceInfo
import status.CommandStatus
import state.observable.Observer
import ui.EventsLoop
import json.JsonObject2

internal class ReaderRegistry3(
    private val analytics: AnalyticsTracker,
    private val eventsLoop: EventsLoop,
    private val appInfo: DeviceInfo,
) : ReaderListener {
    /**
     * Guarded by synchronized(this) in both listener callbacks.
     */
    private val readers = mutableMapOf<String, ReaderEntry>()

    class ReaderEntry(
        private val reader: CommandHandler,
        private val analytics: AnalyticsTracker,
        private val appInfo: DeviceInfo,
    ) {
        // Updated after each event is handled, so during a Resetting event it still holds the
        // previous state, or null when Resetting is the first event seen.
        private var lastState: ReaderEvent? = null

        fun start(eventsLoop: EventsLoop) {
            reader.state.observe(stateListener, eventsLoop)
        }

        fun stop() {
            reader.state.removeObserver(stateListener)
        }

        // Reports reader resets to analytics together with the state seen before the reset
        private val stateListener: Observer<ReaderEvent> =
            Observer { r ->
                if (r is CardReaderState.StateBase.Resetting) {
                    val data = JsonObject2()
                    data.put("currentState", lastState?.toString())
                    // A null status is stored as a null value instead of being formatted.
                    data.put("commandStatus", r.displayTextErrorStatus?.let{CommandStatus.format(it)})
                    data.put("sdkVersionV2", appInfo.getSdkVersion())
                    val event = AnalyticsEvent2("Payments", "CardReaders", "Background", "Reset", data)
                    analytics.track(event)
                }
                lastState = r
            }
    }

    override fun onTagDetected(
        tag: String,
        model: ReaderModel,
        reader: CommandHandler,
    ) {
        // A duplicate tag throws before anything is stored, so the entry already registered keeps
        // its observer and is not replaced.
        val readerEntry = synchronized(this) {
            if (readers.containsKey(tag)) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }
            ReaderEntry(reader, analytics, appInfo).also {
                readers[tag] = it
            }
        }
        // Observation starts after the lock is released, so the registry stays unlocked while the
        // observer is attached.
        readerEntry.start(eventsLoop)
    }

    override fun onTagLost(tag: String) {
        val readerEntry = synchronized(this) {
            readers.remove(tag)
        }
        // An unknown tag yields null from remove, and nothing is stopped.
        readerEntry?.stop()
    }
}
