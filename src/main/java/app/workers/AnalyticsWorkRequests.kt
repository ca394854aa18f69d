/*
 * Builds a one-shot WorkManager request for AnalyticsWorker. It waits for the given delay and
 * needs a connected network, or a non-roaming one when preventRoaming is set. Retries back off
 * linearly in ten-minute steps, and the debug flag reaches the worker as input data.
 */
package app.workers

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import com.torlatro.sdk.core.workers.AnalyticsWorker
import java.util.concurrent.TimeUnit

object AnalyticsWorkRequests {
    fun createAnalyticsWork(initialDelayMs: Long, preventRoaming: Boolean, isDebug: Boolean): OneTimeWorkRequest {
        // takeIf gives null when preventRoaming is false, so the elvis picks CONNECTED; when it is
        // true, NOT_ROAMING is required.
        val hasRoaming = NetworkType.NOT_ROAMING.takeIf { preventRoaming } ?: NetworkType.CONNECTED
        return OneTimeWorkRequest.Builder(AnalyticsWorker::class.java)
            .setInitialDelay(initialDelayMs, TimeUnit.MILLISECONDS)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(hasRoaming).build())
            .addTag("torlatro.worker.analytics")
            .setBackoffCriteria(BackoffPolicy.LINEAR, 10, TimeUnit.MINUTES)
            .setInputData(
                Data.Builder()
                    .putBoolean("torlatro.analytics.debug", isDebug)
                    .build()
            )
            .build()
    }
}
