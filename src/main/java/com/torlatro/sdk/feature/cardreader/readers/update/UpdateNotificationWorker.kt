/*
 * Background worker that shows reader update notifications as its foreground notification. It
 * collects states from the UpdateNotificationManager held in the service locator. For each Active
 * state, it builds the notification and passes it to setForeground under one fixed id, so every
 * new state replaces the previous one. The worker succeeds only when the states flow completes,
 * and an IllegalStateException is logged and reported as failure.
 */
package com.torlatro.sdk.feature.cardreader.readers.update

import android.app.Notification
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import app.lifecycle.TaggedException
import locator.ServiceKey
import locator.ServiceLocator
import app.logging3.Logger as Logger2
import app.notification.update.NotificationWorker
import java.util.concurrent.CancellationException

internal class UpdateNotificationWorker(
    context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    private val dependency: UpdateNotificationManager by lazy {
        ServiceLocator.get(ServiceKey(UpdateNotificationManager::class.java), null)
    }

    override suspend fun doWork(): Result {
        return try {
            observeNotificationState()
            Result.success()
        } catch (error: IllegalStateException) {
            // This CancellationException extends IllegalStateException. It is rethrown so that
            // cancelling the coroutine still stops the worker instead of being logged as a
            // failure.
            if (error is CancellationException) throw error
            val message = "UpdateNotificationWorker - ${error.message}"
            Logger2.NotificationWorker.error(message, TaggedException("UpdateNotificationWorker", message, error))
            Result.failure()
        }
    }

    private suspend fun observeNotificationState() {
        dependency.states.collect { state ->
            if (state is UpdateNotificationManager.State.Active) postNotification(state.notification.build())
        }
    }

    private suspend fun postNotification(notification: Notification) {
        // From Android 14 (UPSIDE_DOWN_CAKE), a foreground service type must be given, and data
        // sync is declared here.
        val pinNotificationAsForeground = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ForegroundInfo(
                UPDATE_NOTIFICATION_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        } else {
            ForegroundInfo(
                UPDATE_NOTIFICATION_ID,
                notification
            )
        }

        setForeground(pinNotificationAsForeground)
    }

    private companion object {
        private const val UPDATE_NOTIFICATION_ID = -1231646415
    }
}
