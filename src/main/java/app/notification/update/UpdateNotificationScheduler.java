/*
 * Cancels the pending update-notification work when an update starts and enqueues it again when
 * the update finishes. It uses one unique work name, so at most one such request is queued at a
 * time.
 */
package app.notification.update;

import android.content.Context;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.torlatro.sdk.feature.cardreader.readers.update.UpdateNotificationWorker;

/**
 * Schedules or cancels the unique work displaying the update notification.
 */
public final class UpdateNotificationScheduler implements UpdateListener {
    public final WorkManager workManager;
    public final OneTimeWorkRequest updateWorkRequest;

    public UpdateNotificationScheduler(final Context context) {
        workManager = WorkManager.getInstance(context);
        updateWorkRequest = new OneTimeWorkRequest.Builder(UpdateNotificationWorker.class).build();
    }

    @Override
    public void onStarted() {
        // Cancelling by name removes the request that a previous onFinished enqueued, so no
        // notification work stays pending while an update runs.
        workManager.cancelUniqueWork("work_name_update_notification");
    }

    @Override
    public void onFinished() {
        // KEEP leaves an already enqueued or running request under this name untouched, so
        // repeated finish callbacks do not queue a second one; the same built request object is
        // reused on every call.
        workManager.enqueueUniqueWork("work_name_update_notification",
                ExistingWorkPolicy.KEEP,
                updateWorkRequest);
    }
}
