/*
 * Shows or removes a persistent low-importance call notification, driven by the count passed to
 * setOngoing. Tapping the notification opens the configured activity in a new task, reusing the
 * top instance if that activity is already showing. On API 26 and above the ongoing_call channel
 * is created on each build, before the notification is posted under the fixed id 9991. setOngoing
 * also uses that id to cancel it.
 */
package app.sip;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.cyridor.dispatch.R;

public class CallNotifier {
    private Context context;
    private Class<? extends Activity> activityClass;

    public CallNotifier(Context context, Class<? extends Activity> cls) {
        this.context = context;
        this.activityClass = cls;
    }

    private Notification buildNotification(PendingIntent contentIntent) {
        String channelId = "ongoing_call";
        // Notification channels exist only from API 26. Creating one again with an existing id
        // does not duplicate it, so doing this before every post is harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(channelId,
                    context.getResources().getString(R.string._phone_notification_title),
                    NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.drawable.ic_call_white_24dp)
                        .setContentTitle(context.getResources().getString(R.string._phone_notification_title))
                        .setContentText(context.getResources().getString(R.string._ongoing_phone_call))
                        .setContentIntent(contentIntent)
                        .setOngoing(true);
        return builder.build();
    }

    private PendingIntent createContentIntent() {
        Intent thisIntent = new Intent(context, activityClass);
        thisIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is added only from API 23. FLAG_UPDATE_CURRENT keeps a single pending
        // intent for request code 0 and refreshes it on each call.
        return PendingIntent.getActivity(context, 0, thisIntent,
                (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0) | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void setOngoing(int csize) {
        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Any positive count posts or replaces notification 9991, and zero or a negative count
        // removes it. For example, setOngoing(2) shows it and setOngoing(0) clears it.
        if (csize > 0) {
            PendingIntent contentIntent = createContentIntent();
            Notification notification = buildNotification(contentIntent);
            nm.notify(9991, notification);
        } else {
            nm.cancel(9991);
        }
    }
}
