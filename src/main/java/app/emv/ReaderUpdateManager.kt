/*
 * Drives the start of a reader software update from the reader's own state events. It only acts
 * for the four Mirivo models listed in onTagDetected, and each such reader gets one listener that
 * observes its state. When an update check finishes, the listener either sends the software update
 * commands or reports UpToDate. While a run is going, it feeds the commands one by one. When all
 * commands are done, it builds an UpdateContext around the reset command and reports a
 * PreparingStatus.
 */
package app.emv

import app.logging3.Logger as Logger2
import app.network.HttpClientFactory
import app.remote.ClientType
import app.remote.TransactionType
import app.cardreader.configuration.ConfigurationError
import app.status.UpdateState as ReaderUpdateStatus
import asn1.Tags
import cardreader.CommandHandler
import cardreader.ReaderEvent
import cardreader.ReaderListener
import cardreader.Translations
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import reader.ReaderSoftwareUpdate
import state.observable.Observer
import ui.EventsLoop

/**
 * Turns software-update states of the listed Mirivo readers into UpdateResult values for that
 * reader.
 */
class ReaderUpdateManager(
    private val networkModule: HttpClientFactory,
    private val translations: Translations,
    private val eventsLoop: EventsLoop,
    private val updateDebugger: BooleanCheck
) : ReaderListener {

    /**
     * There is one listener per registered reader. It answers each update state by passing an
     * UpdateResult back to the same CommandHandler it observes.
     */
    class ReaderUpdateListener(
        private val networkModule: HttpClientFactory,
        private val reader: CommandHandler,
        private val translations: Translations,
        private val updateDebugger: BooleanCheck
    ) : Observer<ReaderEvent> {

        private fun handleInProgress(state: UpdateState.UpdateRunningState) {
            // The number of collected results is also the index of the next command. With 2
            // results of 5 commands, commands[2] is sent; at 5 of 5 the run moves on to the reset
            // step.
            val sequence = state.results.size
            if (sequence < state.commands.size) {
                val command = state.commands[sequence]
                reader.handle(UpdateResult.ExecuteCommandResult(command.builder()))
            } else {
                // A missing key and a named command with an empty list both end in
                // ConfigurationError.EmptyResetDeviceCommand, with the translated update error
                // text.
                val resetCommand = state.configuration.namedCommands["RESET_DEVICE"]

                if (resetCommand == null || resetCommand.commands.isEmpty()) {
                    Logger2.ReaderUpdater.error("Missing reset device named command")
                    val string =
                        translations.translate(Translations.TranslationSource.Account, Tags.updateError)
                    reader.handle(
                        UpdateResult.ErrorResult(
                            ConfigurationError.EmptyResetDeviceCommand,
                            string
                        )
                    )
                } else {
                    // Only a single reset command is accepted; a list of two or more throws here
                    // and nothing is sent.
                    if (resetCommand.commands.size > 1) throw AssertionError("Enforced by backend that reset named command will always be only one command")

                    // A new client, typed for card payment, is made for every finished run. It
                    // travels inside the UpdateContext so that later requests go through it.
                    val networkClient = networkModule.createNetworkClient(
                        ClientType.CardPayment, TransactionType.Payment
                    )

                    // The configuration timestamp becomes the session, the state's context string
                    // is carried over, and the single reset command becomes the finalize command.
                    val context = UpdateContext(
                        state.configuration.timestamp,
                        state.context,
                        resetCommand.commands[0],
                        networkClient
                    )

                    // The reset command is not run here; all collected results and the new context
                    // are handed back as a PreparingStatus.
                    reader.handle(
                        UpdateResult.StatusResult(
                            UpdateStatus.PreparingStatus(
                                state.results,
                                context
                            )
                        )
                    )
                }
            }
        }

        private fun handleAvailable(state: UpdateState.UpdateFinishedState) {
            // When updateDebugger reports enabled, or the update is neither Available nor
            // Necessary, the else branch reports UpToDate without reading the named commands.
            if (!updateDebugger.isEnabled() && (state.configuration.softwareUpdate == ReaderSoftwareUpdate.Available || state.configuration.softwareUpdate == ReaderSoftwareUpdate.Necessary)) {
                val updateCommand = state.configuration.namedCommands["SOFTWARE_UPDATE"]
                if (updateCommand == null || updateCommand.commands.isEmpty()) {
                    Logger2.ReaderUpdater.error("Missing software update named command")
                    val string =
                        translations.translate(Translations.TranslationSource.Account, Tags.updateError)
                    reader.handle(
                        UpdateResult.ErrorResult(
                            ConfigurationError.EmptySoftwareUpdateCommand,
                            string
                        )
                    )
                } else {

                    // The context string comes from the named command, not from the state. Without
                    // it no commands are sent and EmptyContext is reported.
                    val context = updateCommand.context
                    if (context == null) {
                        val string =
                            translations.translate(Translations.TranslationSource.Account, Tags.updateError)
                        reader.handle(
                            UpdateResult.ErrorResult(
                                ConfigurationError.EmptyContext,
                                string
                            )
                        )
                    } else {
                        reader.handle(
                            UpdateResult.ExecuteCommandsResult(
                                context,
                                updateCommand.commands
                            )
                        )
                    }
                }
            } else reader.handle(UpdateResult.StatusResult(ReaderUpdateStatus.UpToDate))
        }

        /**
         * Any other event is ignored, so the listener stays passive until the reader enters one of
         * these two states.
         */
        override fun onChanged(state: ReaderEvent) {
            when (state) {
                is UpdateState.UpdateFinishedState -> handleAvailable(state)
                is UpdateState.UpdateRunningState -> handleInProgress(state)
                else -> {
                    // Do nothing
                }
            }
        }

        /**
         * Events arrive on the given loop. stop removes this same observer instance, so start and
         * stop must be called on the same listener.
         */
        fun start(eventsLoop: EventsLoop) {
            reader.state.observe(this, eventsLoop)
        }

        fun stop() {
            reader.state.removeObserver(this)
        }
    }

    /**
     * The map is keyed by reader tag and guarded by the manager's own lock, so it holds at most
     * one listener per tag.
     */
    private val tasks = mutableMapOf<String, ReaderUpdateListener>()

    override fun onTagLost(tag: String) {
        // Only the removal runs under the lock; stop runs after the lock is released. An unknown
        // tag gives null and nothing happens.
        val task = synchronized(this) {
            tasks.remove(tag)
        }
        task?.stop()
    }

    override fun onTagDetected(tag: String, model: ReaderModel, reader: CommandHandler) {
        // Every other model returns here without a listener, so a later onTagLost for it finds
        // nothing.
        when (model) {
            ReaderModel.MirivoV3,
            ReaderModel.MirivoV1,
            ReaderModel.MirivoV2,
            ReaderModel.MirivoTouchV1 -> {
            }
            else -> return
        }

        val task = synchronized(this) {
            // Registering the same tag twice, without onTagLost in between, throws instead of
            // replacing the running listener.
            if (tag in tasks) throw AssertionError("Reader with tag '$tag' already registered")
            val task = ReaderUpdateListener(networkModule, reader, translations, updateDebugger)
            tasks[tag] = task
            task
        }

        // The listener is started outside the lock, after it is already in the map.
        task.start(eventsLoop)
    }
}
