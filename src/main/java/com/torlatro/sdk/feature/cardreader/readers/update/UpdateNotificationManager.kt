/*
 * Public entry point for the reader update notification, exposing the same State as a StateFlow
 * and as an Observable. Active carries the tag of the reader being shown and the notification to
 * display, and Idle means nothing is shown; create wires the source, poster and linker into the
 * implementation.
 */
package com.torlatro.sdk.feature.cardreader.readers.update

import android.content.Context
import app.notification.update.NotificationSupplier
import kotlinx.coroutines.flow.StateFlow
import readers.readers
import readers.ReadersManager
import state.observable.Observable
import ui.EventsLoop

interface UpdateNotificationManager {
    val states: StateFlow<State>
    val state: Observable<State>

    sealed class State {
        class Active(
            val tag: String,
            val notification: NotificationSupplier,
        ) : State()

        object Idle : State()
        object Dismissed : State()
    }

    companion object {

        internal fun create(
            context: Context,
            readersManager: ReadersManager,
            updateNotificationFactory: UpdateNotificationFactory
        ): UpdateNotificationManager {

            // The source observes the readers manager on this loop and the manager observes the
            // source on it too.
            val eventsLoop = EventsLoop.readers

            val mapper = UpdateNotificationsSource.create(readersManager, eventsLoop)
            val manager = NotificationPoster.createPoster(context)
            val workerManagerWrapper = UpdateNotificationWorkerLinker.create(context)

            return UpdateNotificationManagerImpl(
                updateNotificationFactory,
                manager,
                workerManagerWrapper,
                mapper,
                eventsLoop
            )
        }
    }
}
