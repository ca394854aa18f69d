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
        host.signIn(SipBackend.ANDROID, "secret");
        SwitchingSipPhoneManager phone = (SwitchingSipPhoneManager) app.getSipClient();
        AbstractSipPhoneManager android = (AbstractSipPhoneManager) phone.currentManager();
        assertTrue(android instanceof SipPhoneManager);

        phone.setBackend(SipBackend.PJSIP);
        host.pump();
        assertTrue(phone.currentManager() instanceof PjSipBackend);
        assertTrue(!android.isEnabled());
        assertEquals(SipPhoneManager.RegistrationStatus.REGISTRATION_DONE, phone.getRegistrationStatus());

        phone.setBackend(SipBackend.ANDROID);
        host.pump();
        assertTrue(phone.currentManager() instanceof SipPhoneManager);
        assertEquals(SipPhoneManager.RegistrationStatus.REGISTRATION_DONE, phone.getRegistrationStatus());
        assertTrue(SipServer.isRegistered("101"));
    }
}
