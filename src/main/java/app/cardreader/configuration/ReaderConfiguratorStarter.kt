/*
 * Drives card reader reconfiguration, with one observer per reader tag. Reader events and
 * connectivity changes become actions, and a reducer folds them into a state that counts attempts.
 * The store callback then acts on each transition. Entering the error state starts a 30-second
 * periodic check on the events loop. Leaving it cancels that check. Each entry into retrying tells
 * the reader it is not configured. The listener creates an observer when a tag appears and stops
 * it when the tag is lost.
 */
package app.cardreader.configuration

import app.lifecycle.DefaultScopes
import app.network.ConnectionType
import app.network.HttpClientFactory
import cardreader.CommandHandler
import cardreader.ReaderEvent
import cardreader.ReaderListener
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import state.observable.MutableState
import state.observable.Observer
import java.util.concurrent.TimeUnit
import ui.EventsLoop

/**
 * This class
 * 1. Waits for internet connection
 * 2. Retries up to 10 times on specific configuration events
 */
internal class ReaderConfiguratorStarter constructor(
    private val networkModule: HttpClientFactory,
    private val eventsLoop: EventsLoop
) : ReaderListener {
    /**
     * Keyed by reader tag. The map is read and written only inside synchronized(this), so
     * detection and loss on different threads see one consistent map.
     */
    private val observers: MutableMap<String, ReaderStateObserver> = mutableMapOf()

    /**
     * Builds and stores the observer under the lock, then returns it from the synchronized block
     * so that register runs outside the lock. Detecting a tag that is still present throws
     * AssertionError instead of replacing the running observer.
     */
    override fun onTagDetected(tag: String, model: ReaderModel, reader: CommandHandler) {
        synchronized(this) {
            if (observers.containsKey(tag)) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }
            val observer = ReaderStateObserver(tag, reader, networkModule, eventsLoop)
            observers[tag] = observer
            observer
        }.register()
    }

    override fun onTagLost(tag: String) {
        // Removal happens under the lock and stop runs outside it. An unknown tag yields null, so
        // nothing is stopped.
        synchronized(this) { observers.remove(tag) }?.stop()
    }

    class ReaderStateObserver(
        readerTag: String,
        private val reader: CommandHandler,
        private val networkModule: HttpClientFactory,
        private val eventsLoop: EventsLoop
    ) {

        /**
         * Key for every job this observer schedules on the events loop, so cancel(tag) clears only
         * this reader's timers.
         */
        private val tag = "ReaderConfiguratorStarter$readerTag"

        private val observerScope = DefaultScopes.createScope("ReaderStateObserver", dispatcher = eventsLoop.dispatcher)

        /**
         * Connectivity collection job. It is null before register and after stop.
         */
        private var registration: Job? = null

        /**
         * Starts idle with zero attempts. mutate is handed to the store as the callback that
         * receives the previous and new state.
         */
        private val stateStore: MutableState<State> = MutableState.create(State.Idle(0), ::mutate)

        /**
         * An error while idle or retrying keeps the attempt count and records the error. A later
         * error while already in ErrorState keeps the first one, and Failed ignores errors.
         */
        private fun reduceFailure(state: State, action: Action2.ErrorOccurred): State {
            return when (state) {
                is State.Idle -> State.ErrorState(state.attempts, action.error)
                is State.Retrying -> State.ErrorState(state.attempts, action.error)
                is State.ErrorState, State.Failed -> state
            }
        }

        /**
         * Leaves ErrorState or Retrying for Idle without resetting attempts, so Retrying(4)
         * becomes Idle(4). Failed stays failed.
         */
        private fun reduceRetry(state: State, action: Action2.Retry): State {
            return when (state) {
                is State.ErrorState -> State.Idle(state.attempts)
                is State.Retrying -> State.Idle(state.attempts)
                State.Failed, is State.Idle -> state
            }
        }

        /**
         * The only way out of Failed and the only place attempts return to 0.
         */
        private fun reduceReset(state: State, action: Action2.Reset): State = State.Idle(0)

        /**
         * Only ErrorState moves. ErrorState(3, e) with e in the list becomes Retrying(4).
         * ErrorState(10, any error) becomes Failed. An error not in the list stays as it is until
         * the next tick.
         */
        private fun reduceErrors(state: State, action: Action2.CheckErrors): State {
            return when (state) {
                is State.ErrorState -> when {
                    // Checked first, so a count of 10 fails even when the error is not retryable.
                    state.attempts >= 10 -> State.Failed
                    state.attempts < 10 && state.error in action.errors -> State.Retrying(state.attempts + 1)
                    else -> state
                }
                State.Failed, is State.Idle, is State.Retrying -> state
            }
        }

        /**
         * First dispatch comes after delay, then every period after that, all under the same tag.
         */
        private fun scheduleRepeating(tag: String, action: Action2, delay: Long, period: Long, unit: TimeUnit) {
            return eventsLoop.schedule(tag, delay, unit) { scheduleDispatch(tag, action, period, unit) }
        }

        private fun scheduleDispatch(tag: String, action: Action2, delay: Long, unit: TimeUnit) {
            dispatch(action)
            // Reschedules itself after each dispatch. A period of 0 or less makes it fire only
            // once.
            if (delay > 0)
                eventsLoop.schedule(tag, delay, unit) { scheduleDispatch(tag, action, delay, unit) }
        }

        /**
         * Effects depend only on the transition, not on the action. Idle(2) to ErrorState(2, e)
         * schedules checks. ErrorState(2, e) to Retrying(3) cancels them and then sends
         * NotConfigured to the reader.
         */
        internal fun mutate(prev: State, state: State) {
            val prevIsError = prev is State.ErrorState
            val nextIsNotError = state !is State.ErrorState
            // While in the error state, the errors are checked again every 30 seconds
            if (!prevIsError && !nextIsNotError) {
                // Starts only when entering ErrorState. Staying in it schedules nothing more, and
                // the check covers only the retryable errors.
                scheduleRepeating(
                    tag,
                    Action2.CheckErrors(retryableErrors),
                    30,
                    30,
                    TimeUnit.SECONDS
                )
            }
            // Leaving ErrorState for any state, Failed included, stops the periodic check.
            if (prevIsError && nextIsNotError) eventsLoop.cancel(tag)

            // Retrying is entered only from ErrorState through CheckErrors, so each NotConfigured
            // matches exactly one attempt increment.
            if (prev !is State.Retrying && state is State.Retrying) {
                reader.handle(ConfigurationState.NotConfigured)
            }
        }

        /**
         * Every action goes through the store, which makes its callback, mutate, the one place
         * where side effects happen.
         */
        private fun dispatch(action: Action2) = stateStore.update { state -> reduce(state, action) }

        internal fun reduce(state: State, action: Action2): State {
            return when (action) {
                is Action2.Reset -> reduceReset(state, action)
                is Action2.Retry -> reduceRetry(state, action)
                is Action2.ErrorOccurred -> reduceFailure(state, action)
                is Action2.CheckErrors -> reduceErrors(state, action)
            }
        }

        /**
         * Listens to the reader events:
         * - [ErrorState] reports the reader error
         * - [ReaderEvent.ReaderDisconnectedEvent] and [ReaderEvent.ReaderInfoSettingsEvent] reset the state
         * - any other event triggers a retry
         */
        private val stateListener = Observer<ReaderEvent> { readerEvent ->
            when (readerEvent) {
                is ErrorState -> dispatch(Action2.ErrorOccurred(readerEvent.error))
                is ReaderEvent.ReaderDisconnectedEvent -> dispatch(Action2.Reset)
                is ReaderEvent.ReaderInfoSettingsEvent -> dispatch(Action2.Reset)
                else -> {
                    dispatch(Action2.Retry)
                }
            }
        }

        /**
         * Starts both inputs: reader events on the events loop, and the connectivity flow in
         * observerScope. Any earlier connectivity job is cancelled first so that only one
         * collector runs.
         */
        fun register() {
            reader.state.observe(stateListener, eventsLoop)
            registration?.cancel()
            registration = networkModule.getConnectionTypeFlow()
                .onEach { type ->
                    if (type !is ConnectionType.Unknown) {
                        // Any known connection type triggers an immediate check instead of waiting
                        // for the next 30-second tick. Unknown is ignored.
                        dispatch(Action2.CheckErrors(retryableErrors))
                    }
                }
                .launchIn(observerScope)
        }

        /**
         * Undoes register and also cancels the scheduled checks under tag. The state itself is
         * left as it is.
         */
        fun stop() {
            reader.state.removeObserver(stateListener)
            registration?.cancel()
            registration = null

            // Stop any scheduled jobs
            eventsLoop.cancel(tag)
        }

        /**
         * attempts counts the moves into Retrying since the last Reset. Failed carries no count.
         */
        sealed class State {
            class Idle(val attempts: Int) : State()
            class ErrorState(val attempts: Int, val error: ConfigurationError) : State()
            class Retrying(val attempts: Int) : State()
            object Failed : State()
        }

        sealed class Action2 {
            object Reset : Action2()
            object Retry : Action2()
            class ErrorOccurred(val error: ConfigurationError) : Action2()
            class CheckErrors(val errors: List<ConfigurationError>) : Action2()
        }
    }
}
