/*
 * Sets up SIP for the driver app, using the platform's SIP backend and a stored password, gives
 * the server a company phone, and starts a shift with one job. Clicking the call-passenger button
 * on the current job must then place a call to the passenger's number and start the SIP call
 * screen.
 */
package com.cyridor.dispatch.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.activity.CurrentJobActivity;
import com.cyridor.dispatch.activity.SipCallActivity;
import com.cyridor.dispatch.sip.SipTestHost;
import com.cyridor.dispatch.standin.StartStandIn;
import com.cyridor.driver.app.DriverApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import app.sip.SipBackend;
import standin.sip.SipServer;

/** Calling the passenger from the current job places a SIP call when the company's phone is set up. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class CallPassengerTest {
    JobScreens s;
    SipTestHost sip;

    /**
     * The SIP host is stopped before the screens.
     */
    @After
    public void stop() throws Exception {
        sip.stop();
        s.stop();
    }

    @Test
    public void callingThePassengerPlacesASipCall() throws Exception {
        DriverApp app = (DriverApp) RuntimeEnvironment.getApplication();
        sip = new SipTestHost(app);
        sip.enableAndroidSip();
        app.getSipClient().setBackend(SipBackend.ANDROID);
        // The password is committed synchronously, before the screens and the shift start.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_main_key_sip_password), "secret").commit();
        s = new JobScreens();
        StartStandIn.phone(s.server, SipTestHost.PHONE);
        s.jobs.addJob("Main Street 1", 59.33, 18.06, "Station", 59.34, 18.07, "Anna", "+46700000001");
        s.start().shift();
        // pump() runs after the shift starts and again after the click, so the SIP exchange can
        // proceed before the call list is read.
        sip.pump();
        Activity current = JobScreens.open(new Intent(app, CurrentJobActivity.class));
        current.findViewById(R.id.pane_jobinfo_callpassenger_btn).performClick();
        sip.pump();
        // The call goes to the passenger's number from addJob, at the local address 127.0.0.1.
        assertEquals("sip:+46700000001@127.0.0.1", SipServer.getCalls().get(0).to);
        assertEquals(SipCallActivity.class.getName(),
                Shadows.shadowOf(current).getNextStartedActivity().getComponent().getClassName());
    }
}
