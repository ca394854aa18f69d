/*
 * Shows one high-importance warning notification and removes it again after 30 seconds. The
 * constructor sets up the channel only on Android O and later; on older versions manager stays
 * null, so show does nothing. Every warning uses the same id, so a new one replaces the shown one.
 */
package app.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import com.cyridor.dispatch.R;

import compat.NotificationChannels;

public class WarningNotifier {
    Context context;
    /**
     * Created on the constructing thread, which therefore needs a Looper; the delayed cancel runs
     * on that thread.
     */
    Handler handler = new Handler();
    NotificationManager manager;

    public WarningNotifier(Context context) {
        this.context = context;
        // Setup failures are only logged; if manager was never assigned, show returns early.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is deleted and recreated because Android keeps an existing channel's
                // settings, so this forces the importance below.
                manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // if channel won't exist, it will be ignored
                manager.deleteNotificationChannel("tc-warning-message");

                NotificationSupport.init();
                NotificationChannel channelMessage = NotificationChannels.create("tc-warning-message", "Notice", NotificationManager.IMPORTANCE_HIGH);
                channelMessage.setDescription("");
                manager.createNotificationChannel(channelMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show(String title, String message) {
        if (manager == null)
            return;
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "tc-warning-message").setSmallIcon(R.drawable.otto_icon_circles_warning_m).setContentTitle(title).setContentText(message).setPriority(NotificationCompat.PRIORITY_DEFAULT);
            manager.notify(9001, builder.build());

            // Removes the warning after 30 seconds. A cancel posted by an earlier call is dropped
            // so that it cannot remove a newer warning shown within that time.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        manager.cancel(9001);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 30_000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
