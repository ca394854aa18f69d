/*
 * Builds a periodic WorkManager request that runs PollWorker every 15 minutes on a connected
 * network, with no initial delay.
 */
package app.workers

import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import com.torlatro.sdk.core.workers.PollWorker
import java.util.concurrent.TimeUnit

object PollWorkRequests {
    fun createPollWork(): PeriodicWorkRequest {
        // 15 minutes is WorkManager's minimum repeat interval. The 1-minute flex lets each run
        // happen in the last minute of its period.
        return PeriodicWorkRequest.Builder(PollWorker::class.java, 15, TimeUnit.MINUTES, 1, TimeUnit.MINUTES)
            .setInitialDelay(0, TimeUnit.SECONDS)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .addTag("torlatro.worker.poll")
            .build()
    }
}
