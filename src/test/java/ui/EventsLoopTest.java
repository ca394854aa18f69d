/*
 * Checks that events posted to a created EventsLoop run one at a time, in post order, on a single
 * thread of their own. It also checks that current reports the loop running the caller, and that
 * cancel drops the pending events of one tag. Event lambdas return Unit.INSTANCE because they are
 * passed where Kotlin functions returning Unit are expected. The first two tests wait on a
 * CountDownLatch because their loops run on other threads, while the cancel test uses the main
 * loop and advances it with ShadowLooper.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventsLoopTest {

    @Test
    public void postedEventsRunInPostOrderOnTheLoopThread() throws InterruptedException {
        EventsLoop loop = EventsLoop.Companion.create("events-loop-test");
        // Synchronized because the loop thread adds to these lists while the test thread later
        // reads them.
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        List<Thread> threads = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(1);
        for (int i = 0; i < 50; i++) {
            final int n = i;
            loop.post(() -> {
                order.add(n);
                threads.add(Thread.currentThread());
                // Only the last event releases the latch, so when the events run in order a
                // successful await means all 50 ran; the 5 s bound keeps a stuck loop from hanging
                // the test.
                if (n == 49) done.countDown();
                return Unit.INSTANCE;
            });
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        for (int i = 0; i < 50; i++) assertEquals(i, (int) order.get(i));
        // A set of the recorded threads has one member, so all 50 events ran on the same thread.
        assertEquals(1, new java.util.HashSet<>(threads).size());
        assertTrue(threads.get(0) != Thread.currentThread());
    }

    @Test
    public void currentIsTheLoopRunningTheEvent() throws InterruptedException {
        EventsLoop loop = EventsLoop.Companion.create("current-test");
        AtomicReference<EventsLoop> seen = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        loop.post(() -> {
            seen.set(EventsLoop.Companion.current());
            done.countDown();
            return Unit.INSTANCE;
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertSame(loop, seen.get());
        // On the test thread, which Robolectric runs as the main looper thread, current returns
        // the main loop.
        assertSame(EventsLoop.Companion.getMain(), EventsLoop.Companion.current());
    }

    @Test
    public void cancelDropsThePendingEventsOfThatTagOnly() {
        EventsLoop loop = EventsLoop.Companion.getMain();
        List<String> ran = new ArrayList<>();
        // Both events fall due after 2 s; one is added by schedule and the other by postDelayed,
        // under different tags.
        loop.schedule("retry", 2, TimeUnit.SECONDS, () -> { ran.add("retry"); return Unit.INSTANCE; });
        loop.postDelayed("timeout", 2, TimeUnit.SECONDS, () -> { ran.add("timeout"); return Unit.INSTANCE; });
        // A tag built at run time names the same pending event as the literal.
        loop.cancel(new StringBuilder("re").append("try").toString());

        // After 1 s neither event is due, so nothing has run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Collections.emptyList(), ran);
        // At 2 s only the timeout event runs, because the retry event was cancelled.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Collections.singletonList("timeout"), ran);
    }
}
