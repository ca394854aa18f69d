/*
 * Shows the taxibox session state as a single ongoing, low-importance notification. The
 * constructor looks up the NotificationManager and, from API 26, registers the channel that update
 * posts to, so the channel exists before any update. If the manager is null, every update does
 * nothing.
 */
package qi;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import ti.TaxiboxSession;

/**
 * Keeps one ongoing notification that shows the state of the taxibox session.
 */
public class StatusNotifier {
    static final String CHANNEL_ID = "txconnect_status";
    /**
     * Every notify with this fixed id replaces the earlier notification instead of adding one, and
     * cancel removes it by the same id.
     */
    static final int NOTIFICATION_ID = 0x7a0c;

    private final Context context;
    private final NotificationManager manager;

    public StatusNotifier(Context context) {
        this.context = context;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26, so older versions skip this and build the notification
        // without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && this.manager != null) {
            this.manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Taxibox",
                    NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * Shows the state while a session is active and removes the notification once it is
     * disconnected.
     */
    public void update(TaxiboxSession.SessionState state) {
        if (this.manager == null) {
            return;
        }
        if (state == TaxiboxSession.SessionState.DISCONNECTED) {
            this.manager.cancel(NOTIFICATION_ID);
            return;
        }
        // The channel-id builder is available only from API 26, so older versions use the
        // single-argument builder.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this.context, CHANNEL_ID)
                : new Notification.Builder(this.context);
        // The notification text is the enum constant's name as declared, not a translated string.
        builder.setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                .setContentTitle("Taxibox")
                .setContentText(state.name())
                .setOngoing(true);
        this.manager.notify(NOTIFICATION_ID, builder.build());
    }
}
