/*
 * Turns the per-reader list from UpdateNotificationsSource into one State. Each source change runs
 * nextState, stores the result in both the Observable and the StateFlow, and the mutate callback
 * asks the linker to show or hide. A finished update is posted once as a separate notification
 * through NotificationPoster, after which the state falls back to Idle. Observation starts in the
 * constructor.
 */
package com.torlatro.sdk.feature.cardreader.readers.update

import com.torlatro.sdk.feature.cardreader.readers.update.UpdateNotificationManager.State
import com.torlatro.sdk.feature.cardreader.readers.update.UpdateNotificationWorkerLinker.Action
import com.torlatro.sdk.feature.cardreader.readers.update.UpdateNotificationsSource.NotificationsState
import kotlinx.coroutines.flow.MutableStateFlow
import state.observable.MutableState
import state.observable.Observer
import ui.EventsLoop

internal class UpdateNotificationManagerImpl(
    private val factory: UpdateNotificationFactory,
    private val manager: NotificationPoster,
    private val linker: UpdateNotificationWorkerLinker,
    observer: UpdateNotificationsSource,
    eventsLoop: EventsLoop
) : UpdateNotificationManager, Observer<NotificationsState> {

    /**
     * mutate is the change callback and receives the old and new value.
     */
    override val state = MutableState.create<State>(State.Idle, ::mutate)

    private val mutableState = MutableStateFlow<State>(State.Dismissed)
    override val states = mutableState

    init {
        observer.state.observe(this, eventsLoop)
    }

    internal fun mutate(old: State, new: State) {
        when (new) {
            is State.Active -> {
                // Show is requested on entering Active, or when the notification is a different
                // object (by identity) than before.
                if (old !is State.Active || new.notification !== old.notification) {
                    linker.perform(Action.Show)
                }
            }
            is State.Idle -> {
                // Hide only on leaving a non-Idle state, so repeated Empty or Completed results do
                // not hide again.
                if (old !is State.Idle) {
                    linker.perform(Action.Hide)
                }
            }
            // nextState never returns Dismissed; it is only the StateFlow's initial value.
            State.Dismissed -> {
                // do nothing
            }
        }
    }

    override fun onChanged(value: NotificationsState) {
        state.update {
            // The StateFlow receives the same value that was computed for state.
            nextState(it, value).also { mutableState.value = it }
        }
    }

    internal fun nextState(current: State, output: NotificationsState): State {
        return when (output) {
            is NotificationsState.Empty -> State.Idle
            is NotificationsState.Loaded -> {
                // Keeps following the reader already shown if its tag is still listed, otherwise
                // takes the last entry: current tag A with [A, B] stays on A, and once A drops
                // out, [B] gives B. Loaded lists are never empty, so last() does not throw.
                val entry = when (current) {
                    is State.Active -> {
                        output.notifications.firstOrNull {
                            it.tag == current.tag
                        } ?: output.notifications.last()
                    }
                    is State.Idle,
                    State.Dismissed -> {
                        output.notifications.last()
                    }
                }

                when (entry) {
                    // pending entries are filtered out by the source
                    is UpdateNotification.Pending -> throw AssertionError()
                    is UpdateNotification.Progress -> State.Active(
                        entry.tag,
                        factory.buildNotification(
                            UpdateNotificationFactory.UpdateNotificationType.Progress(
                                entry.progress
                            )
                        )
                    )
                    is UpdateNotification.Failed -> State.Active(
                        entry.tag,
                        factory.buildNotification(UpdateNotificationFactory.UpdateNotificationType.Indeterminate)
                    )
                    is UpdateNotification.Completed -> {
                        // Completion is posted as its own notification and the managed state goes
                        // Idle, which hides the ongoing one.
                        manager.showNotification(
                            -14125123,
                            factory.buildNotification(UpdateNotificationFactory.UpdateNotificationType.Completed)
                        )
                        State.Idle
                    }
                }
            }
        }
    }
}
