/*
 * Runs a descriptor fetch on each supported card reader, keyed by its tag. When a supported reader
 * appears, a ReaderSession starts observing that reader's events. A completed payment makes the
 * session send the configured DESCRIPTORS_RESPONSE commands. Each ResponseState then triggers the
 * next command until every command has a result, and the results are then handed back. Losing the
 * tag stops the session's observation.
 */
package mirivo.reader.session

import cardreader.CommandHandler
import cardreader.ReaderEvent
import cardreader.ReaderListener
import cardreader.Translations
import com.torlatro.sdk.feature.cardreader.payment.FailureReason
import com.torlatro.sdk.feature.cardreader.payment.PaymentStep
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import state.observable.Observer
import ui.EventsLoop

/**
 * Keeps one session per reader tag, and only Mirivo models get one. Access to the map is guarded
 * by this registry's lock.
 */
internal class ReaderRegistry(
    private val translations: Translations,
    private val eventsLoop: EventsLoop,
) : ReaderListener {

    /**
     * Reacts only to reader events and sends each request back through the same CommandHandler it
     * observes.
     */
    class ReaderSession(private val reader: CommandHandler, private val translations: Translations) {

        private fun handleResponse(state: DescriptorsFetch.ResponseState) {
            sendCommands(state)
        }

        private fun handleDescriptors(state: PaymentStep.PaymentCompleted) {
            requestDescriptors(state)
        }

        /**
         * The number of results so far is the index of the next command. With 3 commands and 1
         * result, commands[1] is sent; with 3 results, the collected descriptors are returned.
         */
        private fun sendCommands(state: DescriptorsFetch.ResponseState) {
            val responseCount = state.results.size
            if (responseCount < state.commands.size) {
                reader.handle(ReaderCommand.SingleCommand(state.commands[responseCount].builder()))
            } else {
                reader.handle(ReaderCommand.DescriptorsResult(state.results))
            }
        }

        /**
         * A configuration without the DESCRIPTORS_RESPONSE entry ends the fetch with a
         * CantFetchDescriptorsFailure instead of commands.
         */
        private fun requestDescriptors(state: PaymentStep.PaymentCompleted) {
            val list = state.configuration.namedCommands["DESCRIPTORS_RESPONSE"]
            if (list != null) {
                reader.handle(ReaderCommand.CommandList(list.commands))
            } else {
                reader.handle(ReaderCommand.ErrorResult(FailureReason.CantFetchDescriptorsFailure(translations)))
            }
        }

        /**
         * Any other event type is ignored.
         */
        private val stateListener = object : Observer<ReaderEvent> {
            override fun onChanged(value: ReaderEvent) {
                when (value) {
                    is PaymentStep.PaymentCompleted -> handleDescriptors(value)
                    is DescriptorsFetch.ResponseState -> handleResponse(value)
                    else -> {}
                }
            }
        }

        /**
         * Must be paired with stop, because the observer stays attached to the reader's state
         * until removed.
         */
        fun start(eventsLoop: EventsLoop) {
            reader.state.observe(stateListener, eventsLoop)
        }

        fun stop() {
            reader.state.removeObserver(stateListener)
        }
    }

    private val readers = mutableMapOf<String, ReaderSession>()

    /**
     * The map is changed under the lock but stop runs after it is released; an unknown tag yields
     * null, and stop is skipped.
     */
    override fun onTagLost(tag: String) {
        synchronized(this) {
            readers.remove(tag)
        }?.stop()
    }

    override fun onTagDetected(tag: String, model: ReaderModel, reader: CommandHandler) {
        // Only Mirivo readers get a session.
        when (model) {
            ReaderModel.MirivoV3,
            ReaderModel.MirivoV1,
            ReaderModel.MirivoV2,
            ReaderModel.MirivoTouchV1,
            -> {
            }

            else -> return
        }
        synchronized(this) {
            // A second detection of a registered tag throws AssertionError rather than replacing
            // the session.
            if (readers.containsKey(tag)) throw AssertionError("Reader with tag '$tag' already registered")
            val session = ReaderSession(reader, translations)
            readers.put(tag, session)
            // The session is created and stored under the lock, then started outside it.
            session
        }.start(eventsLoop)
    }
}
