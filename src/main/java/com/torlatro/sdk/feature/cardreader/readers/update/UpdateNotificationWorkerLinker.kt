/*
 * Show/Hide interface that the manager uses for the ongoing update notification; create backs it
 * with an UpdateNotificationScheduler.
 */
package com.torlatro.sdk.feature.cardreader.readers.update

import android.content.Context
import app.notification.update.UpdateNotificationScheduler

interface UpdateNotificationWorkerLinker {
    fun perform(action: Action)

    sealed class Action {
        object Show : Action()
        object Hide : Action()
    }

    companion object {
        fun create(
            context: Context,
        ): UpdateNotificationWorkerLinker {
            return UpdateNotificationWorkerLinkerImpl(UpdateNotificationScheduler(context))
        }
    }
}
