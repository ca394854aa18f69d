/*
 * Shows a warning through WarningNotifier, then inspects Robolectric's NotificationManager shadow
 * for the warning's channel, its notification and when it goes away.
 */
package app.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WarningNotifierTest {

    @Test
    public void warningIsShownOnItsChannelAndRemovedAfterThirtySeconds() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        new WarningNotifier(context).show("Zone", "Check in soon");

        // After show, the tc-warning-message channel exists with high importance.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("tc-warning-message").getImportance());
        // The warning is posted under notification id 9001 with the given title.
        Notification shown = shadowOf(manager).getNotification(9001);
        assertNotNull(shown);
        assertEquals("Zone", shown.extras.getString(Notification.EXTRA_TITLE));

        // After 29 seconds of main looper time the notification is still there. One more second
        // reaches thirty and removes it, so removal is a delayed main-thread task.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(1, shadowOf(manager).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, shadowOf(manager).size());
    }
}
