/*
 * Checks that the settings switch moves the app's phone from the Android SIP stack to PJSIP and
 * back while it stays registered. After signing in on the Android backend, the test opens the
 * settings screen from the menu and flips the PJSIP switch on and then off through its change
 * listener. After each flip it reads which backend the app's switching phone delegates to and what
 * its registration status is.
 */
package com.cyridor.dispatch.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.SwitchPreference;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.StartApp;
import com.cyridor.dispatch.activity.MainPreferenceActivity;

import com.cyridor.driver.app.DriverApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.sip.SipBackend;
import app.sip2.SipPhoneManager;
import sip.PjSipBackend;
import standin.sip.SipServer;

/** The settings switch the phone between the Android SIP stack and PJSIP; it registers again. */
@RunWith(RobolectricTestRunner.class)
public class SipBackendSwitchTest {
    private DriverApp app;
    private SipTestHost host;

    @Before
    public void setUp() {
        app = (DriverApp) RuntimeEnvironment.getApplication();
        host = new SipTestHost(app);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void switchesBetweenBackendsAndRegistersAgain() throws Exception {
        host.enableAndroidSip();
        Activity main = host.signIn(SipBackend.ANDROID, "secret");
        // The app's phone delegates to one backend at a time. The Android one is kept so the test
        // can check it is disabled after the switch.
        SwitchingSipPhoneManager phone = (SwitchingSipPhoneManager) app.getSipClient();
        AbstractSipPhoneManager android = (AbstractSipPhoneManager) phone.currentManager();
        assertTrue(android instanceof SipPhoneManager);

        // the settings screen, from the menu
        StartApp.menuEntry(main, R.string.Settings).performClick();
        // The menu click only records the started settings intent once the looper runs; the screen
        // is then built from that intent.
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(main).getNextStartedActivity();
        MainPreferenceActivity screen = Robolectric.buildActivity(MainPreferenceActivity.class, settings).setup().get();
        SwitchPreference pjsip = (SwitchPreference) screen.findPreference(app.getString(R.string.pref_main_key_sip_pjsip));

        switchTo(pjsip, true);
        assertTrue(phone.currentManager() instanceof PjSipBackend);
        assertTrue(!android.isEnabled());
        assertEquals(SipPhoneManager.RegistrationStatus.REGISTRATION_DONE, phone.getRegistrationStatus());

        switchTo(pjsip, false);
        assertTrue(phone.currentManager() instanceof SipPhoneManager);
        assertEquals(SipPhoneManager.RegistrationStatus.REGISTRATION_DONE, phone.getRegistrationStatus());
        // After switching back, the server again lists 101 as registered.
        assertTrue(SipServer.isRegistered("101"));
    }

    /** What a tap on the switch does: asks its change listener, then stores the new state. */
    private void switchTo(SwitchPreference preference, boolean on) {
        // The switch is stored only if the listener accepts the change; pump then lets the
        // re-registration finish.
        if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, on)) {
            preference.setChecked(on);
        }
        host.pump();
    }
}
