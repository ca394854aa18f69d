/*
 * Reports card reader configuration progress to analytics. As a ReaderListener it creates one
 * state tracker per detected reader tag and stops it when that tag is lost. Each tracker observes
 * the reader's events on the events loop and folds update and settings events into Idle, Started,
 * Finished or Failed. It sends an analytics event only for Idle to Started, Started to Failed and
 * Started to Finished.
 */
package app.cardreader.configuration

import analytics2.AnalyticsEvent2
import analytics2.AnalyticsTracker
import app.cardreader.configuration.ReaderConfigurationReporter.ReaderConfigurationState.Failed
import app.cardreader.configuration.ReaderConfigurationReporter.ReaderConfigurationState.Finished
import app.cardreader.configuration.ReaderConfigurationReporter.ReaderConfigurationState.Idle
import app.cardreader.configuration.ReaderConfigurationReporter.ReaderConfigurationState.Started
import app.device.connectionType
import cardreader.CommandHandler
import cardreader.ReaderEvent
import cardreader.ReaderListener
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import device.DeviceInfo
import json.JsonObject2
import state.observable.MutableState
import state.observable.Observer
import ui.EventsLoop

class ReaderConfigurationReporter(
    private val analytics: AnalyticsTracker,
    private val eventsLoop: EventsLoop,
    private val appInfo: DeviceInfo
) : ReaderListener {
    /**
     * Keyed by reader tag; both listener methods read and change it only inside
     * synchronized(this).
     */
    private val states: MutableMap<String, ReaderConfigurationStateTracker> = mutableMapOf()

    override fun onTagLost(tag: String) {
        // The entry is removed under the lock, but stop runs after it; an unknown tag yields null
        // and nothing is stopped.
        synchronized(this) {
            states.remove(tag)
        }?.stop()
    }

    override fun onTagDetected(tag: String, model: ReaderModel, reader: CommandHandler) {
        synchronized(this) {
            if (states.containsKey(tag)) {
                // A second detection of a tag without a loss in between throws and leaves the
                // existing tracker registered.
                throw AssertionError("Reader with tag '$tag' already registered")
            }
            // The tracker goes into the map inside the lock, and start runs after the lock, so
            // observation begins only once the tracker is registered.
            ReaderConfigurationStateTracker(reader, analytics, appInfo)
                .also { states[tag] = it }
        }.start(eventsLoop)
    }

    sealed class ReaderConfigurationState {
        object Idle : ReaderConfigurationState()
        class Finished(val serial: String, val readerType: String, val sdkVersion: String) :
            ReaderConfigurationState() {
            override fun toString(): String {
                return "ReaderConfigurationFinished(serial: $serial, readerType: $readerType, sdkVersion: $sdkVersion)"
            }
        }

        class Started(val serial: String, val readerType: String, val sdkVersion: String) :
            ReaderConfigurationState() {
            override fun toString(): String {
                return "ReaderConfigurationStarted(serial: $serial, readerType: $readerType, sdkVersion: $sdkVersion)"
            }
        }

        class Failed(
            val serial: String,
            val readerType: String,
            val error: ConfigurationError,
            val sdkVersion: String
        ) : ReaderConfigurationState() {
            override fun toString(): String {
                return "ReaderConfigurationFailed(serial: $serial, readerType: $readerType, error: $error, sdkVersion: $sdkVersion)"
            }
        }
    }

    class ReaderConfigurationStateTracker(
        private val reader: CommandHandler,
        private val analytics: AnalyticsTracker,
        private val appInfo: DeviceInfo
    ) {
        /**
         * Starts Idle and passes reportTransition as the transition callback, which receives the
         * old and the new state.
         */
        private val state = MutableState.create<ReaderConfigurationState>(Idle, ::reportTransition)
        /**
         * Update events can lead to Started or Failed and settings events to Finished; any other
         * event keeps the current state.
         */
        private val listener = Observer<ReaderEvent> { value ->
            state.update { state ->
                when (value) {
                    is ReaderEvent.ReaderInfoUpdateEvent -> state.startedOrFailedState(value)
                    is ReaderEvent.ReaderInfoSettingsEvent -> state.finishedState(value)
                    else -> state
                }
            }
        }

        private fun JsonObject2.track(action: String) {
            analytics.track(
                AnalyticsEvent2(
                    "CardReader",
                    "Configuration",
                    "Background",
                    action,
                    this
                )
            )
        }

        /**
         * Other moves send nothing, for example Idle to Failed, Idle to Finished or Finished to
         * Started. Each payload carries serial, reader type and SDK version, and adds the
         * connection type only when it is non-null.
         */
        internal fun reportTransition(
            old: ReaderConfigurationState,
            new: ReaderConfigurationState
        ) {
            if (old is ReaderConfigurationState.Idle && new is Started) {
                JsonObject2()
                    .apply {
                        put("serialNumber", new.serial)
                        put("readerType", new.readerType)
                        put("sdkVersionV2", new.sdkVersion)
                        reader.connectionType?.run { put("readerConnectionType", this) }
                    }.track("Started")
            }
            if (old is Started && new is Failed) {
                JsonObject2()
                    .apply {
                        put("serialNumber", new.serial)
                        put("readerType", new.readerType)
                        // The error is sent as its toString text.
                        put("error", new.error.toString())
                        put("sdkVersionV2", new.sdkVersion)
                        reader.connectionType?.run { put("readerConnectionType", this) }
                    }.track("Failed")
            }
            if (old is Started && new is Finished) {
                JsonObject2()
                    .apply {
                        put("serialNumber", new.serial)
                        put("readerType", new.readerType)
                        put("sdkVersionV2", new.sdkVersion)
                        reader.connectionType?.run { put("readerConnectionType", this) }
                    }.track("Finished")
            }
        }

        /**
         * Yields Finished whatever the current state is, so a settings event in Idle also reaches
         * Finished, but without a report.
         */
        fun ReaderConfigurationState.finishedState(value: ReaderEvent.ReaderInfoSettingsEvent): ReaderConfigurationState =
            Finished(
                value.info.serial,
                value.info.model.getIdentifier(value.info.capabilities),
                appInfo.getSdkVersion()
            )

        /**
         * ContextState becomes Started and ErrorState becomes Failed, each built from the event's
         * reader info; any other update keeps the receiver state.
         */
        fun ReaderConfigurationState.startedOrFailedState(value: ReaderEvent.ReaderInfoUpdateEvent): ReaderConfigurationState {
            return when (value) {
                is ContextState -> Started(
                    value.info.serial,
                    value.info.model.getIdentifier(value.info.capabilities),
                    appInfo.getSdkVersion()
                )
                is ErrorState -> Failed(
                    value.info.serial,
                    value.info.model.getIdentifier(value.info.capabilities),
                    value.error,
                    appInfo.getSdkVersion()
                )
                else -> this
            }
        }

        /**
         * Subscribes the single listener instance on the given loop; stop must get the same
         * instance to remove it.
         */
        fun start(eventsLoop: EventsLoop) {
            reader.state.observe(listener, eventsLoop)
        }

        fun stop() {
            reader.state.removeObserver(listener)
        }

    }
}
