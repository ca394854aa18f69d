/*
 * Runs as a foreground service whose notification icon reflects a numeric availability status;
 * creating it also starts the app's location tracker. onCreate must run before anything else. It
 * takes the DriverApp and NotificationManager, creates the channel, and resolves startForeground
 * and stopForeground by reflection, falling back to setForeground. Each non-null start intent
 * posts notification id 1 with the NONE status through startForegroundCompat. Bound clients then
 * call updateStatus through LocalBinder to replace that notification when the status changes, and
 * onDestroy leaves the foreground state.
 */
package com.cyridor.dispatch.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.cyridor.common.data.vehicle.state.AvailabilityStatus;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

// foreground service that shows the driver's availability status in a notification
public class SessionService extends Service {

    /**
     * Set in onCreate and nulled in onDestroy. updateStatus checks it, so status updates after
     * destruction do nothing.
     */
    DriverApp driverApp;

    /**
     * After onCreate, startForegroundMethod and stopForegroundMethod are either both set or both
     * null. When they are null, setForegroundMethod is set instead, and each compat method takes
     * its old-API path.
     */
    private Method setForegroundMethod;
    private Method startForegroundMethod;
    private Method stopForegroundMethod;

    /**
     * These parameter lists must match exactly for getMethod to find the method, e.g.
     * startForeground(int, Notification).
     */
    private static final Class<?>[] startForegroundSignature = new Class<?>[]{int.class, Notification.class};
    private static final Class<?>[] stopForegroundSignature = new Class<?>[]{boolean.class};
    private static final Class<?>[] setForegroundSignature = new Class<?>[]{boolean.class};

    private NotificationManager notificationManager;
    private final IBinder binder = new LocalBinder();

    /**
     * Reused argument arrays, whose slots each compat call overwrites just before invoking.
     */
    private Object[] setForegroundArgs = new Object[1];
    private Object[] startForegroundArgs = new Object[2];
    private Object[] stopForegroundArgs = new Object[1];

    /**
     * The status last posted by updateStatus, where -1 means none yet. updateStatus skips any
     * status equal to this value.
     */
    private int lastStatus = -1;

    /**
     * On O and later, this creates channel "cyridor" at low importance. Below R, an existing
     * channel is deleted first so it is created afresh with these settings, and any failure of
     * that delete is ignored.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                try {
                    notificationManager.deleteNotificationChannel("cyridor");
                } catch (Exception ex) {

                }
            }
            // This id must match the channel id passed to NotificationCompat.Builder in
            // buildNotification.
            NotificationChannel notificationChannel = new NotificationChannel("cyridor", "cyridor", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("notifications");
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Codes 1, 2 and 3 map to the free, busy and away icons. Any other code, e.g. 0 or -1, gets
     * the plain status icon.
     */
    private int statusIcon(int status) {
        switch (status) {
            case 1:
                return R.drawable.status_icon_free_color;
            case 2:
                return R.drawable.status_icon_busy_color;
            case 3:
                return R.drawable.status_icon_away_color;
        }
        return R.drawable.status_icon_color;

    }

    /**
     * Builds the status notification, whose tap relaunches the main activity the way the launcher
     * would.
     */
    private Notification buildNotification(int status) {
        int icon = statusIcon(status);
        String notificationTitle = getString(R.string.notification_title);

        Context context = getApplicationContext();

        Intent notificationIntent = new Intent(context, DriverApp.getMainActivityClass());
        notificationIntent.setAction("android.intent.action.MAIN");
        notificationIntent.addCategory("android.intent.category.LAUNCHER");
        // SINGLE_TOP reuses the activity if it is already on top instead of stacking a new copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The PendingIntent is immutable from M on. It is combined with UPDATE_CURRENT so the
        // existing request-code-0 PendingIntent is updated with this intent.
        int piFlags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PendingIntent.FLAG_IMMUTABLE : 0;

        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent,
                piFlags | PendingIntent.FLAG_UPDATE_CURRENT);


        String notificationContentTitle = getString(R.string.notification_title);
        String notificationContentText = getString(R.string.Tap_to_open_dispatch);

        Notification notification = new NotificationCompat.Builder(this, "cyridor")
                .setContentIntent(pi)
                .setSmallIcon(icon)
                .setTicker(notificationTitle)
                .setAutoCancel(true)
                .setSmallIcon(icon).setContentTitle(notificationContentTitle)
                .setContentText(notificationContentText)
                .build();

        return notification;
    }

    /**
     * A null intent, which the platform passes when it restarts a sticky service, posts nothing.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            // Every start shows the NONE status. Only the old-API path also resets lastStatus.
            Notification notification = buildNotification(AvailabilityStatus.NONE.getCode());
            startForegroundCompat(1, notification);
        }
    }

    /**
     * Reflection failures are logged and swallowed, so the service keeps running even if the
     * foreground call failed.
     */
    void invokeMethod(Method method, Object[] args) {
        try {

            method.invoke(this, args);

        } catch (InvocationTargetException e) {
            Log.w("CyriDor",
                    "Unable to invoke method", e);
        } catch (IllegalAccessException e) {
            Log.w("CyriDor",
                    "Unable to invoke method", e);
        }
    }


    /**
     * Hands same-process clients the service instance itself, which SessionServiceConnection casts
     * to after binding.
     */
    public class LocalBinder extends Binder {
        SessionService getService() {
            return SessionService.this;
        }
    }


    /**
     * Posts only when the status changed, the app is set and a session exists. A skipped call
     * leaves lastStatus as it was, so repeating it later can still post. E.g. with lastStatus 1,
     * calling 2 posts the busy icon and stores 2, and a second call with 2 does nothing.
     */
    public void updateStatus(int status) {
        if (status != lastStatus && driverApp != null && driverApp.getSessionManager().hasSession()) {
            Notification notification = buildNotification(status);
            // Uses the same id 1 as the foreground notification, so it replaces that notification
            // in place.
            notificationManager.notify(1, notification);
            lastStatus = status;
        }
    }

    /**
     * This is a wrapper around the new startForeground method, using the older
     * APIs if it is not available.
     */
    void startForegroundCompat(int id, Notification notification) {
        if (startForegroundMethod != null) {
            // If we have the new startForeground API, then use it.
            startForegroundArgs[0] = id;
            startForegroundArgs[1] = notification;
            invokeMethod(startForegroundMethod, startForegroundArgs);
        } else {
            // Fall back on the old API.
            setForegroundArgs[0] = Boolean.TRUE;
            // setForeground takes no notification, so the notification is posted separately.
            invokeMethod(setForegroundMethod, setForegroundArgs);
            notificationManager.notify(id, notification);
            // The notification just posted shows NONE, so the next updateStatus must post even if
            // its status matches the previous one.
            lastStatus = -1;
        }
    }

    /**
     * This is a wrapper around the new stopForeground method, using the older
     * APIs if it is not available.
     */
    void stopForegroundCompat(int id) {
        if (stopForegroundMethod != null) {
            // Passing true to stopForeground also removes the notification, so the id is not
            // needed on this path.
            stopForegroundArgs[0] = Boolean.TRUE;
            invokeMethod(stopForegroundMethod, stopForegroundArgs);
        } else {
            // Fall back on the old API; cancel the notification before leaving the foreground state.
            notificationManager.cancel(id);
            setForegroundArgs[0] = Boolean.FALSE;
            invokeMethod(setForegroundMethod, setForegroundArgs);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same binder instance.
        return binder;
    }

    // void onCreate()
    @Override
    public void onCreate() {
        // Requires the application class to be DriverApp, otherwise the cast throws. The location
        // tracker started here is not stopped in onDestroy.
        driverApp = (DriverApp) getApplication();
        driverApp.getLocationTracker().start();

        notificationManager = (NotificationManager) this.getSystemService(Service.NOTIFICATION_SERVICE);
        // The manager must be set before createNotificationChannel, which uses it.
        createNotificationChannel();

        try {
            // getMethod also finds inherited public methods. When both are found, onCreate returns
            // here and setForegroundMethod stays null.
            startForegroundMethod = getClass().getMethod("startForeground", startForegroundSignature);
            stopForegroundMethod = getClass().getMethod("stopForeground", stopForegroundSignature);
            return;
        } catch (NoSuchMethodException e) {
            // Running on an older platform.
            startForegroundMethod = stopForegroundMethod = null;
        }

        try {
            setForegroundMethod = getClass().getMethod("setForeground", setForegroundSignature);
        } catch (NoSuchMethodException e) {
            // Without either API the service cannot create itself at all.
            throw new IllegalStateException(
                    "OS doesn't have Service.startForeground OR Service.setForeground!");
        }
    }

    // void onDestroy()
    @Override
    public void onDestroy() {
        // Id 1 matches the id startForegroundCompat used.
        stopForegroundCompat(1);
        driverApp = null;
    }

    // void onStart(Intent intent, int startId)
    @Override
    public void onStart(Intent intent, int startId) {
        // Only reached on platforms that predate onStartCommand, since the override below does not
        // call it.
        handleIntent(intent);
    }

    // int onStartCommand(Intent intent, int flags, int startId)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);

        // START_STICKY asks the platform to restart the service if it is killed. A null intent,
        // which comes from such a restart, returns START_NOT_STICKY so the service is not
        // restarted yet again.
        return intent != null ? Service.START_STICKY
                : Service.START_NOT_STICKY;
    }


}
