/*
 * Checks that signing in registers the phone with the SIP server on each backend, and that the
 * status bar's SIP icon reflects it. The helper signs in, opens the zones screen from the menu and
 * returns its SIP icon, whose text colour is then compared. A wrong password leaves the phone's
 * registration failed and the icon in a different colour.
 */
package com.cyridor.dispatch.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.StartApp;
import com.cyridor.dispatch.activity.JobQueueActivity;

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
import standin.sip.SipServer;

/** After sign-in the phone registers with the SIP server, and the status bar's icon shows it. */
@RunWith(RobolectricTestRunner.class)
public class SipRegistrationTest {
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

    /** Signs in, then opens the zones screen from the menu; returns its status bar's SIP icon. */
    private SipRegisterStatusIcon signIn(SipBackend backend, String password) throws Exception {
        Activity main = host.signIn(backend, password);
        StartApp.menuEntry(main, R.string.Zones).performClick();
        // Running the looper records the intent the menu click started, and the zones screen is
        // built from it.
        ShadowLooper.idleMainLooper();
        Intent zones = shadowOf(main).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(JobQueueActivity.class, zones).setup().get();
        // The SIP status area is shown on this screen once signed in.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sip_status_container).getVisibility());
        return screen.findViewById(R.id.sip_status_icon);
    }

    @Test
    public void registersWithAndroidSip() throws Exception {
        host.enableAndroidSip();
        SipRegisterStatusIcon icon = signIn(SipBackend.ANDROID, "secret");
        assertEquals(SipPhoneManager.RegistrationStatus.REGISTRATION_DONE, app.getSipClient().getRegistrationStatus());
        assertTrue(SipServer.isRegistered("101"));
        // Both backends give the same icon colour on success; the failed case in the last test
        // expects a different one.
        assertEquals(0xff78a854, icon.getCurrentTextColor());
    }

    @Test
    public void registersWithPjsip() throws Exception {
        SipRegisterStatusIcon icon = signIn(SipBackend.PJSIP, "secret");
        assertEquals(SipPhoneManager.RegistrationStatus.REGISTRATION_DONE, app.getSipClient().getRegistrationStatus());
        assertTrue(SipServer.isRegistered("101"));
        assertEquals(0xff78a854, icon.getCurrentTextColor());
    }

    @Test
    public void wrongPasswordShowsNotRegistered() throws Exception {
        // The server refuses the password, so registration ends as failed rather than staying not
        // registered.
        SipRegisterStatusIcon icon = signIn(SipBackend.PJSIP, "wrong");
        assertEquals(SipPhoneManager.RegistrationStatus.REGISTRATION_FAILED, app.getSipClient().getRegistrationStatus());
        assertEquals(0xffa85454, icon.getCurrentTextColor());
    }
}
