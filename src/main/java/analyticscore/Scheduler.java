package analyticscore;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.zalsavel.payments.android.analytics.AnalyticsService;

import java.util.concurrent.TimeUnit;

/**
 * Schedules the next analytics upload: an alarm that starts AnalyticsService again after a delay,
 * handing it the same interval.
 */
public final class Scheduler {
    public static final Scheduler instance = new Scheduler();

    private Scheduler() {
    }

    /** The upload after delay; exact alarms wake the device at that time, others may be batched. */
    public Task schedule(Context context, long delay, TimeUnit unit, boolean exact) {
        return new Task(context.getApplicationContext(), unit.toMillis(delay), exact);
    }

    public static final class Task {
        private final Context context;
        private final long delayMs;
        private final boolean exact;

        Task(Context context, long delayMs, boolean exact) {
            this.context = context;
            this.delayMs = delayMs;
            this.exact = exact;
        }

        /** Sets the alarm; a later schedule replaces one not yet gone off. */
        public void start() {
            Intent intent = new Intent(context, AnalyticsService.class).putExtra("KEY_EXTRA_INTERVAL_MS", delayMs);
            PendingIntent operation = PendingIntent.getService(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarms = context.getSystemService(AlarmManager.class);
            long at = SystemClock.elapsedRealtime() + delayMs;
            if (exact) {
                alarms.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, operation);
            } else {
                alarms.set(AlarmManager.ELAPSED_REALTIME, at, operation);
            }
        }
    }
}
