package com.cyridor.dispatch.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyridor.driver.app.DriverApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sip.SipBackend;
import standin.sip.SipServer;

/** After sign-in the phone registers with the SIP server, and the status icon shows it. */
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

    private SipRegisterStatusIcon signIn(SipBackend backend, String password) throws Exception {
        host.signIn(backend, password);
        SipRegisterStatusIcon icon = new SipRegisterStatusIcon(app, null);
        icon.setStatus(app.getSipClient().getRegistrationStatus());
        return icon;
    }

    @Test
    public void registersWithAndroidSip() throws Exception {
        host.enableAndroidSip();
        SipRegisterStatusIcon icon = signIn(SipBackend.ANDROID, "secret");
        assertEquals(SipPhoneManager.RegistrationStatus.REGISTRATION_DONE, app.getSipClient().getRegistrationStatus());
        assertTrue(SipServer.isRegistered("101"));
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
        SipRegisterStatusIcon icon = signIn(SipBackend.PJSIP, "wrong");
        assertEquals(SipPhoneManager.RegistrationStatus.REGISTRATION_FAILED, app.getSipClient().getRegistrationStatus());
        assertEquals(0xffa85454, icon.getCurrentTextColor());
    }
}
