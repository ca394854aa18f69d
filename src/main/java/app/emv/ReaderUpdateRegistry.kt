/*
 * Carries a prepared reader update through to the end: it fetches or replays the update commands,
 * feeds them to the reader, sends the final command and reports the results to the backend. A
 * ReaderUpdateTask exists only for the four Mirivo models listed in onTagDetected, and each one
 * observes its reader's state. Starting, batch, rebooting and applying states each lead to one
 * step. Steps that need the backend post JSON through the client held in the UpdateContext.
 * Results that come back are cached in UpdateStorage under the reader tag. Two named loop tasks, a
 * per-command delay and a reboot timeout, are cancelled when the task stops.
 */
package app.emv

import app.emv.UpdateStatus.InProgressStatus
import app.emv.UpdateStatus.PreparingStatus
import app.logging3.Logger as Logger2
import app.network.ConnectionType
import app.network.HttpClientFactory
import app.remote.ApiClient
import app.status.ReaderErrorCode
import app.storage.StorageUpdate
import app.storage.UpdateStorage
import cardreader.CommandHandler
import cardreader.ReaderEvent
import cardreader.ReaderListener
import cardreader.state.CardReaderState.StateBase
import com.torlatro.sdk.core.os.LocationInfo
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import device.DeviceInfo
import device.SystemInfo
import state.observable.Observer
import ui.EventsLoop
import java.util.concurrent.TimeUnit

/**
 * Keeps one ReaderUpdateTask per reader tag, and only for the Mirivo models listed in
 * onTagDetected.
 */
class ReaderUpdateRegistry(
    private val storage: UpdateStorage,
    private val networkModule: HttpClientFactory,
    private val appInfo: DeviceInfo,
    private val platformInfo: SystemInfo,
    private val locationInfo: LocationInfo,
    private val eventsLoop: EventsLoop
) : ReaderListener {

    /**
     * The task's progress lives only in the reader's state and in storage. The task itself keeps
     * nothing between events except its two scheduled loop tasks.
     */
    class ReaderUpdateTask(
        private val tag: String,
        private val reader: CommandHandler,
        private val storage: UpdateStorage,
        private val networkModule: HttpClientFactory,
        private val appInfo: DeviceInfo,
        private val platformInfo: SystemInfo,
        private val locationInfo: LocationInfo,
        private val eventsLoop: EventsLoop
    ) {
        private val updater = Logger2.ReaderUpdater.get(tag)

        /**
         * Both loop-task names include the reader tag, so cancelling them in one task never
         * touches another reader's scheduled work.
         */
        private val rebootTaskTag = "reboot-task-$tag"
        private val batchDelayTaskTag = "batch-delay-task-$tag"

        /**
         * UpdateStarted leads to preparation, UpdateBatch to the next command, UpdateRebooting to
         * the final report, and UpdateApplying to completion.
         */
        private val stateObserver = object : Observer<ReaderEvent> {
            override fun onChanged(state: ReaderEvent) {
                when (state) {
                    is StateBase.UpdateStarted -> handlePoll(state)
                    is StateBase.UpdateBatch -> handleInProgress(state)
                    is StateBase.UpdateRebooting -> handleFinished(state)
                    is StateBase.UpdateApplying -> handleReset(state)
                    else -> {
                        // Nothing to do
                    }
                }
            }
        }

        fun start() {
            reader.state.observe(stateObserver, eventsLoop)
        }

        /**
         * Both pending scheduled tasks are cancelled as well, so no delayed command or timeout
         * reaches a reader that is gone.
         */
        fun stop() {
            reader.state.removeObserver(stateObserver)
            eventsLoop.cancel(batchDelayTaskTag)
            eventsLoop.cancel(rebootTaskTag)
        }

        private fun handleReset(state: StateBase.UpdateApplying) {
            // Reaching UpdateApplying cancels the TimedOut action armed in handleFinished before
            // it fires.
            eventsLoop.cancel(rebootTaskTag)
            reader.handle(UpdateAction.Completed)
        }

        private fun handleInProgress(state: StateBase.UpdateBatch) {
            val status = state.stats.getCardEvents()
            if (status !is InProgressStatus) throw AssertionError("Not expected status [$status] for current state $state")
            // Commands are indexed by the result count. With 3 results of 10 commands, commands[3]
            // is built; once there are 10 results, the finalize command from the context is sent
            // instead.
            val sequence = status.results.size
            if (sequence < status.commands.size) {
                val command = status.commands[sequence].builder()
                if (state.info.model == ReaderModel.MirivoV2) {
                    // MirivoV2 readers get the next command after a short delay
                    eventsLoop.cancel(batchDelayTaskTag)
                    eventsLoop.schedule(batchDelayTaskTag, 750, TimeUnit.MILLISECONDS) {
                        reader.handle(UpdateAction.ExecuteCommand(command))
                    }
                } else {
                    reader.handle(UpdateAction.ExecuteCommand(command))
                }
            } else {
                val command = status.context.finalizeCommand.builder()
                reader.handle(UpdateAction.ExecuteFinalCommand(command))
            }
        }

        private fun handleIdle() {
            reader.handle(UpdateAction.Idle)
        }

        private fun handleStatus(state: StateBase.UpdateStarted, status: PreparingStatus) {
            // The session number, rendered as text, is the key compared with the stored update's
            // hash.
            val hash = status.context.session.toString()

            val update = storage[tag]
            // A stored update for this tag with the same session is replayed without any network
            // call. The stored context string replaces the current one, while the session,
            // finalize command and client are kept.
            if (update != null && update.hash == hash) {
                val context = UpdateContext(
                    status.context.session,
                    update.context,
                    status.context.finalizeCommand,
                    status.context.networkClient
                )
                reader.handle(UpdateAction.ExecuteCommands(update.commands, context))
            } else {
                // With no known connection the task fails at once with NetworkError and sends no
                // request.
                if (networkModule.connectionType is ConnectionType.Unknown) {
                    reader.handle(UpdateAction.Failed(ReaderErrorCode.NetworkError))
                    return
                }


                // The request carries the reader's responses so far, the current context string
                // and the reader serial, plus device, platform and location details.
                val requestBody = CommandBuilder.create(appInfo, platformInfo, locationInfo.location)
                    .withContext(status.context.context)
                    .withResponses(status.responses)
                    .withState("RESPONSE_FROM_READER")
                    .withSerial(state.info.serial)

                // The session hash is handed to the callback together with the success and failure
                // handlers.
                sendUpdateRequest(
                    status.context.networkClient,
                    requestBody,
                    UpdateResponseCallback(updater, this::onRequestSucceed, this::onRequestFailed, hash)
                )
            }
        }

        private fun handlePoll(state: StateBase.UpdateStarted) {
            val status = state.stats.getCardEvents()
            // A PreparingStatus starts preparation, an InProgressStatus only reports Idle, and any
            // other status throws.
            if (status is PreparingStatus) handleStatus(state, status)
            else if (status !is InProgressStatus) throw AssertionError("Not expected status [$state] for current state $state")
            else handleIdle()
        }

        private fun handleFinished(state: StateBase.UpdateRebooting) {
            val status = state.stats.getCardEvents()
            if (status !is InProgressStatus) throw AssertionError("Not expected status [$status] for current state $state")

            // Start finish timeout for success or error
            eventsLoop.schedule(rebootTaskTag, 120, TimeUnit.SECONDS) {
                // If the reader does not reach UpdateApplying within 120 seconds, TimedOut is
                // sent. The timer is armed before the connection check, so it also runs when
                // offline.
                reader.handle(UpdateAction.TimedOut)
            }

            // When offline, the method ends here with the timeout already armed, and no final
            // report is sent.
            if (networkModule.connectionType is ConnectionType.Unknown) return
            // Final command response is sent to the backend without waiting for a response

            val request = CommandBuilder.create(appInfo, platformInfo, locationInfo.location)
                .withContext(status.context.context)
                .withResponses(status.results)
                .withState("RESPONSE_FROM_READER")
                .withSerial(state.info.serial)

            // LoggingCallback is used, so the backend's reply never changes what the reader does
            // next.
            sendUpdateRequest(status.context.networkClient, request, LoggingCallback(updater))
        }

        /**
         * Saving the update under the tag is what lets handleStatus find it on a later run.
         */
        private fun onRequestSucceed(update: StorageUpdate) {
            storage.save(tag, update)
            reader.handle(UpdateAction.Finished)
        }

        private fun onRequestFailed(error: ReaderErrorCode) {
            reader.handle(UpdateAction.Failed(error))
        }

        private fun sendUpdateRequest(
            client: ApiClient,
            requestBody: CommandBuilder,
            callback: ApiClient.Callback2
        ) {
            // Every request from this task is a JSON POST to the same relative path.
            client.postJson("mirivo/readersoftware/update", requestBody.build(), callback)
        }
    }

    /**
     * The same tag keying and locking rules apply as in ReaderUpdateManager.
     */
    private val tasks = mutableMapOf<String, ReaderUpdateTask>()

    override fun onTagLost(tag: String) {
        val task = synchronized(this) {
            tasks.remove(tag)
        }
        task?.stop()
    }

    override fun onTagDetected(tag: String, model: ReaderModel, reader: CommandHandler) {
        when (model) {
            ReaderModel.MirivoV3,
            ReaderModel.MirivoV1,
            ReaderModel.MirivoV2,
            ReaderModel.MirivoTouchV1 -> {
            }
            else -> return
        }

        val task = synchronized(this) {
            // A duplicate tag throws instead of starting a second task for the same reader.
            if (tag in tasks) throw AssertionError("Reader with tag '$tag' already registered")
            val task =
                ReaderUpdateTask(
                    tag,
                    reader,
                    storage,
                    networkModule,
                    appInfo,
                    platformInfo,
                    locationInfo,
                    eventsLoop
                )
            tasks[tag] = task
            task
        }

        task.start()
    }
}
