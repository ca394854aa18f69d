/*
 * Places a call to a passenger on each SIP backend and drives the call screen that opens for it.
 * callAndAnswer places the call as a job screen does, builds the call screen from the intent the
 * call started, has the server's side answer, and reads the first row the screen's list adapter
 * makes. Each test then turns the speaker on and hangs up from that row.
 */
package com.cyridor.dispatch.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.activity.SipCallActivity;
import com.cyridor.driver.app.DriverApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sip.SipBackend;
import standin.sip.SipServer;

/** The driver calls the passenger; the call screen shows it, switches the speaker and hangs up. */
@RunWith(RobolectricTestRunner.class)
public class SipCallTest {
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

    /** Calls the passenger as a job screen does, lets them answer; returns the call screen's row for it. */
    private View callAndAnswer(Activity main, String number, SipCallActivity[] screen) {
        // The last argument is passed as 0. The call goes out only once pump runs the phone's
        // pending work.
        app.placeCall(main, number, "Passenger", 0L);
        host.pump();
        // The call screen is started from the main activity, so its intent is read from that
        // activity's record and used to build the screen.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SipCallActivity.class.getName(), started.getComponent().getClassName());
        screen[0] = Robolectric.buildActivity(SipCallActivity.class, started).setup().get();
        // The server's first and only call is answered, so the row should read in call.
        SipServer.getCalls().get(0).answer();
        host.pump();
        ListView list = screen[0].findViewById(R.id.activity_sip_list_view_phone_calls);
        // The row is built straight from the adapter at position 0, not from the laid-out list. It
        // shows the passenger's name rather than the number.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Passenger", ((TextView) row.findViewById(R.id.item_sip_call_text_view_peer_info)).getText().toString());
        assertEquals(app.getString(R.string._call_status_in_call),
                ((TextView) row.findViewById(R.id.item_sip_call_text_view_call_status)).getText().toString());
        return row;
    }

    @Test
    public void callsWithAndroidSipAndSwitchesTheSpeaker() throws Exception {
        host.enableAndroidSip();
        Activity main = host.signIn(SipBackend.ANDROID, "secret");
        SipCallActivity[] screen = new SipCallActivity[1];
        View row = callAndAnswer(main, "5550102000", screen);
        // Android SIP dials the number as given, at the local server's address.
        assertEquals("sip:5550102000@127.0.0.1", SipServer.getCalls().get(0).to);

        row.findViewById(R.id.item_sip_call_button_speaker).performClick();
        host.pump();
        assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        assertTrue(app.getSipClient().getCalls().get(0).isIncoming());

        row.findViewById(R.id.item_sip_call_button_end_call).performClick();
        host.pump();
        // Ending the call removes it from the server and closes the call screen.
        assertTrue(SipServer.getCalls().isEmpty());
        assertTrue(screen[0].isFinishing());
    }

    @Test
    public void callsWithPjsipAndSwitchesTheSpeaker() throws Exception {
        Activity main = host.signIn(SipBackend.PJSIP, "secret");
        SipCallActivity[] screen = new SipCallActivity[1];
        View row = callAndAnswer(main, "+1 555 010-2000", screen);
        // PJSIP strips spaces and dashes, so +1 555 010-2000 becomes sip:+15550102000, with no
        // host.
        assertEquals("sip:+15550102000", SipServer.getCalls().get(0).to);

        row.findViewById(R.id.item_sip_call_button_speaker).performClick();
        host.pump();
        assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        assertTrue(app.getSipClient().getCalls().get(0).isIncoming());

        row.findViewById(R.id.item_sip_call_button_end_call).performClick();
        host.pump();
        assertTrue(SipServer.getCalls().isEmpty());
        assertTrue(screen[0].isFinishing());
    }
}
