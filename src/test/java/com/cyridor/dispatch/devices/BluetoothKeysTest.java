/*
 * Signs in against a local dispatch server and checks the media play/pause key in two places. In
 * the Bluetooth keys tester, opened from the Settings preference, a full press must toast its key
 * code. On the main screen, a key-down alone must lead to an alarm request on the server.
 */
package com.cyridor.dispatch.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.view.KeyEvent;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.StartApp;
import com.cyridor.dispatch.activity.BluetoothKeysActivity;
import com.cyridor.dispatch.activity.MainPreferenceActivity;
import com.cyridor.dispatch.standin.DispatchServer;
import com.cyridor.dispatch.standin.JobsStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The Bluetooth keys tester shows the code of a pressed key; the key the alarm is mapped to raises the alarm. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class BluetoothKeysTest {
    DispatchServer server;
    JobsStandIn jobs;
    Activity activity;

    @Before
    public void signIn() throws Exception {
        server = new DispatchServer().addDriver(StartApp.COMPANY, StartApp.USER, StartApp.PASSWORD, "Demo Driver").start();
        jobs = new JobsStandIn(server);
        activity = StartApp.launch(server);
        StartApp.signIn(activity);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void testerShowsThePressedKeysCode() throws Exception {
        // The menu click records the Settings intent on the main activity; it is then built by
        // hand.
        DevicesTestHost.clickMenuEntry(activity, "Settings");
        MainPreferenceActivity settings = Robolectric.buildActivity(MainPreferenceActivity.class,
                Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
        Preference keys = settings.findPreference(settings.getString(R.string.pref_main_key_bluetooth_keys));
        // The preference's click listener is invoked directly rather than clicking its row.
        keys.getOnPreferenceClickListener().onPreferenceClick(keys);
        Intent started = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(BluetoothKeysActivity.class.getName(), started.getComponent().getClassName());
        BluetoothKeysActivity tester = Robolectric.buildActivity(BluetoothKeysActivity.class, started).setup().get();

        // A full press, down then up, of KEYCODE_MEDIA_PLAY_PAUSE, whose code is 85.
        tester.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        tester.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));

        // The latest toast reads the KEY_CODE label, then " = ", then 85.
        assertEquals(tester.getString(R.string.KEY_CODE) + " = 85", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alarmKeyRaisesTheAlarm() throws Exception {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        // Polls for up to 200 rounds of idling plus 50 ms, about 10 s.
        for (int i = 0; i < 200 && jobs.alarms().isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // On failure, the message lists the calls the server received.
        assertTrue(server.calls().toString(), !jobs.alarms().isEmpty());
    }
}
