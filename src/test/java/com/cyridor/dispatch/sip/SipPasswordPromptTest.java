/*
 * Signs in with an empty SIP password on each backend and answers the password prompt the app
 * shows. askAndRegister checks that the phone is not registered while the dialog is showing, then
 * types the password and confirms. It then checks that the password was saved to the default
 * shared preferences and that the phone registered with the server.
 */
package com.cyridor.dispatch.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.sip.SipBackend;
import standin.sip.SipServer;

/** Without a stored SIP password the driver is asked for it, and the phone then registers. */
@RunWith(RobolectricTestRunner.class)
public class SipPasswordPromptTest {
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
    public void asksForThePasswordAndRegistersWithPjsip() throws Exception {
        askAndRegister(SipBackend.PJSIP);
    }

    @Test
    public void asksForThePasswordAndRegistersWithAndroidSip() throws Exception {
        // Android SIP is enabled on the host before its sign-in.
        host.enableAndroidSip();
        askAndRegister(SipBackend.ANDROID);
    }

    private void askAndRegister(SipBackend backend) throws Exception {
        // the launcher activity asks as the session begins
        host.signIn(backend, "");
        // Nothing registers until the prompt is answered, and the prompt is the latest dialog
        // shown.
        assertEquals(SipPhoneManager.RegistrationStatus.NOT_REGISTERED, app.getSipClient().getRegistrationStatus());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.dialog_prompt_sip_password_edit_text_password)).setText("secret");
        dialog.findViewById(R.id.dialog_prompt_sip_password_ok).performClick();
        // Pump lets the registration that the OK click starts reach the server before the checks
        // run.
        host.pump();
        // The typed password is stored under the SIP password preference key.
        assertEquals("secret", PreferenceManager.getDefaultSharedPreferences(app)
                .getString(app.getString(R.string.pref_main_key_sip_password), null));
        assertEquals(SipPhoneManager.RegistrationStatus.REGISTRATION_DONE, app.getSipClient().getRegistrationStatus());
        assertTrue(SipServer.isRegistered("101"));
    }
}
