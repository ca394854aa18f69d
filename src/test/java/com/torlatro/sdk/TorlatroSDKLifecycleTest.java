/*
 * Feeds lifecycle events by hand to a TorlatroSDKLifecycle observer and checks the shared
 * SessionTimer. A session starts on start and survives a 30-second stop, but it is gone once 61
 * seconds pass after a stop. PAUSED looper mode lets idleMainLooper advance the clock by the given
 * time, so delayed tasks run without real waiting.
 */
package com.torlatro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import analytics.SessionTimer;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

/** The app's process lifecycle drives the card-reader SDK's session, as DriverApp registers it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TorlatroSDKLifecycleTest {

    private final LifecycleOwner owner = new LifecycleOwner() {
        // createUnsafe skips the main-thread check, so the test thread can move the lifecycle.
        final LifecycleRegistry registry = LifecycleRegistry.createUnsafe(this);

        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    };

    private void move(Lifecycle.Event event) {
        ((LifecycleRegistry) owner.getLifecycle()).handleLifecycleEvent(event);
    }

    @Test
    public void sessionSurvivesAShortBackgroundTripAndEndsAfterTheDelay() {
        owner.getLifecycle().addObserver(new TorlatroSDKLifecycle());
        // A process-wide instance, read before any event so that session ids can be compared.
        SessionTimer timer = SessionTimer.Companion.getInstance();

        move(Lifecycle.Event.ON_CREATE);
        move(Lifecycle.Event.ON_START);
        String session = timer.getSessionId();
        assertNotNull(session);

        move(Lifecycle.Event.ON_STOP);
        // 30 s of looper time passes, and the unchanged id after the restart shows that the
        // session did not end.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        move(Lifecycle.Event.ON_START);
        assertEquals(session, timer.getSessionId());

        move(Lifecycle.Event.ON_STOP);
        // 61 s of idle time is enough for the session to end, where the 30 s trip was not.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertNull(timer.getSessionId());
        assertFalse(timer.isActive());
    }
}
