/*
 * Drives the upload of stored analytics batches for one push client as a small state machine.
 * start and stop post actions onto the events loop, where reduce computes the next
 * DispatcherState; mutate reacts to entering Attempting by loading a batch for the client's tag
 * and posting it. PushCallback posts the outcome back to the loop as Success or Failed, so each
 * transition runs on that loop. Success restarts at attempt 0 so the next stored batch is tried,
 * and Idle ignores any further action.
 */
package analytics2

import app.logging3.Logger as Logger2
import app.lifecycle.TaggedException
import app.remote.ApiClient
import analytics2.Dispatcher.DispatcherState
import java.io.IOException
import state.observable.MutableState
import ui.EventsLoop

internal class DispatcherImpl(
    private val client: PushClient,
    private val storage: EventStorage,
    private val eventsLoop: EventsLoop,
    initialState: DispatcherState = Dispatcher.DispatcherState.Initial
) : Dispatcher {

    /**
     * The logger name joins the client tag with this instance's hash code, which tells apart
     * several dispatchers sharing one tag.
     */
    private val logger = Logger2.analytics.get("${client.tag}:${hashCode()}")

    /**
     * mutate is passed to MutableState together with the initial value and receives the old and
     * new state.
     */
    override val state: MutableState<DispatcherState> =
        MutableState.create(initialState, ::mutate)

    /**
     * Posting first keeps every reduce and state update on the events loop, including actions
     * raised from network callbacks.
     */
    private fun dispatch(action: Action) {
        eventsLoop.post {
            state.update {
                val next = reduce(it, action)
                logger.log("State: $it -> $next. Action: $action")
                next
            }
        }
    }

    /**
     * Returns false when storage holds nothing for the tag; otherwise posts the loaded list and
     * gives the callback the file path so that batch can be deleted later.
     */
    private fun pushEvents(attempt: Int): Boolean {
        val (path, list) = storage.load(client.tag) ?: return false
        val callback = PushCallback(client.tag, path, storage, eventsLoop, ::dispatch, attempt)
        client.post(list, callback)
        return true
    }

    internal fun mutate(
        old: DispatcherState,
        next: DispatcherState
    ) {
        when (next) {
            is DispatcherState.Attempting -> {
                // Finish after more than three attempts or when nothing is stored
                when {
                    // Attempts 0 to 3 are pushed, four in total; a failure on attempt 3 yields
                    // Attempting(4), which ends here in Done and then Idle without another push.
                    next.attempt > 3 -> dispatch(Action.Done)
                    // A posted batch leaves the state unchanged until the callback reports back.
                    pushEvents(next.attempt) -> Unit
                    else -> dispatch(Action.Done)
                }
            }
            else -> Unit
        }
    }

    private fun reduce(
        current: DispatcherState,
        action: Action
    ): DispatcherState {
        return when (current) {
            is DispatcherState.Initial ->
                reduceStart(current, action)
            is DispatcherState.Attempting ->
                reduceAttempt(current, action)
            is DispatcherState.Idle ->
                reduceFailed(current, action)
        }
    }

    private fun reduceAttempt(
        current: DispatcherState.Attempting,
        action: Action
    ): DispatcherState {
        // Success restarts at attempt 0 for the next stored batch, while Failed retries the same
        // one, so Attempting(2) becomes Attempting(3); Start is treated as impossible here.
        return when (action) {
            is Action.Start -> throw AssertionError()
            is Action.Stop -> DispatcherState.Idle
            is Action.Success -> DispatcherState.Attempting(0)
            is Action.Failed -> DispatcherState.Attempting(current.attempt + 1)
            is Action.Done -> DispatcherState.Idle
        }
    }

    private fun reduceFailed(
        current: DispatcherState.Idle,
        action: Action
    ): DispatcherState {
        // Idle is terminal: every action, including Start, leaves it unchanged.
        return current
    }

    private fun reduceStart(
        current: DispatcherState.Initial,
        action: Action
    ): DispatcherState {
        // Only Start or Stop may arrive before the first attempt; a push result here throws.
        return when (action) {
            is Action.Start -> DispatcherState.Attempting(0)
            is Action.Stop -> DispatcherState.Idle
            is Action.Success -> throw AssertionError()
            is Action.Failed -> throw AssertionError()
            is Action.Done -> throw AssertionError()
        }
    }

    override fun start() {
        dispatch(Action.Start)
    }

    override fun stop() {
        dispatch(Action.Stop)
    }

    sealed class Action {
        object Start : Action() {
            override fun toString(): String = "Start"
        }

        object Stop : Action() {
            override fun toString(): String = "Stop"
        }

        object Done : Action() {
            override fun toString(): String = "Done"
        }

        object Failed : Action() {
            override fun toString(): String = "Failed"
        }

        object Success : Action() {
            override fun toString(): String = "Success"
        }
    }

    /**
     * Carries the attempt number and stored path of one posted batch, so its outcome can delete
     * the right file and choose between Success and Failed.
     */
    class PushCallback(
        private val tag: String,
        private val path: String,
        private val storage: EventStorage,
        private val eventsLoop: EventsLoop,
        private val action: (Action) -> Unit,
        private val attempt: Int
    ) : ApiClient.Callback2 {

        override fun onResponse(response: ApiClient.Response2) {
            eventsLoop.post {
                if (response.isSuccessful()) {
                    storage.delete(path)
                    action(Action.Success)
                } else {
                    val logger = Logger2.analytics
                    logger.warn("Failed to report $tag events, code ${response.code}")
                    val code = response.code
                    // Only a 400 on attempt 3 drops the batch; other error codes, or a 400 on an
                    // earlier attempt, count as a failed attempt.
                    if (code == 400 && attempt == 3) {
                        // The last attempt was rejected: drop the stored batch
                        logger.error("Max push attempt for $tag\n${response.message}", TaggedException("Analytics", "Max push attempt for $tag"))
                        storage.delete(path)
                        action(Action.Success)
                    } else {
                        action(Action.Failed)
                    }
                }
            }
        }

        /**
         * Network errors always count as a failed attempt and never delete the batch, so after
         * attempt 3 the dispatcher goes idle with it still stored.
         */
        override fun onFailure(e: IOException) {
            eventsLoop.post {
                val logger = Logger2.analytics
                logger.error("Failed to report $tag events", e)
                action(Action.Failed)
            }
        }
    }
}
