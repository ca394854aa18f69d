/*
 * Checks that a notification handed to the update service goes to the foreground only after a
 * two-second delay, and never if the service is destroyed first. Before each test, a block posted
 * to the default EventsLoop records the Looper it runs on. The tests then advance that looper's
 * clock with Robolectric to run the delayed work. Notices reach the service either through the
 * binder from onBind or directly through show().
 */
package com.zalsavel.payments.android.readers.update;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.Unit;
import notification.UpdateNotification;
import notification.UpdateNotificationHandler;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import ui.EventsLoop;

/** A notice given to the bound service is put in the foreground after its two second delay. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateNotificationServiceTest {
    /**
     * Looper of the default EventsLoop, captured before each test; the service's delayed work is
     * due on it, so the tests idle this looper and not the main one.
     */
    private Looper loop;

    @Before
    public void findSchedulerLooper() throws InterruptedException {
        AtomicReference<Looper> looper = new AtomicReference<>();
        CountDownLatch ran = new CountDownLatch(1);
        // The posted block is a Kotlin function returning Unit. It stores whichever Looper runs it
        // and counts the latch down so the await below returns.
        EventsLoop.Companion.getDefault().post(() -> {
            looper.set(Looper.myLooper());
            ran.countDown();
            return Unit.INSTANCE;
        });
        // Waits at most five seconds for the block to run on the loop's thread.
        ran.await(5, TimeUnit.SECONDS);
        loop = looper.get();
    }

    private Notification notice(UpdateNotificationService service) {
        return new Notification.Builder(service, "reader-updates")
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .build();
    }

    @Test
    public void boundNoticeGoesToForegroundAfterDelay() {
        UpdateNotificationService service = Robolectric.buildService(UpdateNotificationService.class).create().get();
        // The binder returned from onBind is the UpdateNotificationHandler that clients use to
        // hand over notices.
        UpdateNotificationHandler handler = (UpdateNotificationHandler) service.onBind(new Intent());
        Notification notification = notice(service);

        handler.show(new UpdateNotification(notification));
        // idle() runs only tasks that are already due, so the delayed call has not run and no
        // foreground notification is set yet.
        shadowOf(loop).idle();
        assertNull(shadowOf(service).getLastForegroundNotification());

        shadowOf(loop).idleFor(Duration.ofSeconds(2));
        // After two seconds of looper time the delay has passed; assertSame checks that the very
        // object given to show() is the one put in the foreground.
        assertSame(notification, shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void destroyedServiceNeverGoesToForeground() {
        UpdateNotificationService service = Robolectric.buildService(UpdateNotificationService.class).create().get();
        service.show(new UpdateNotification(notice(service)));
        shadowOf(loop).idle();

        // Destroying the service before the delay runs means that, even three seconds later,
        // nothing reaches the foreground; the pending show does not outlive onDestroy.
        service.onDestroy();
        shadowOf(loop).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(service).getLastForegroundNotification());
    }
}
