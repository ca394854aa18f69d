/*
 * Source of per-reader update notifications: Empty when nothing is to be shown, or Loaded with at
 * least one non-Pending entry in readers-list order.
 */
package com.torlatro.sdk.feature.cardreader.readers.update

import readers.ReadersManager
import state.observable.Observable
import ui.EventsLoop

internal interface UpdateNotificationsSource {

    sealed class NotificationsState {
        object Empty : NotificationsState()
        class Loaded(val notifications: List<UpdateNotification>) : NotificationsState()
    }

    val state: Observable<NotificationsState>

    companion object {
        fun create(
            readersManager: ReadersManager,
            eventsLoop: EventsLoop
        ): UpdateNotificationsSource {
            return UpdateNotificationsSourceImpl(readersManager, eventsLoop)
        }
    }
}
