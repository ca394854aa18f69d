/*
 * Rings the driver's SIP account from the server on each backend and answers on the call screen.
 * ringAndAnswer expects the app to start the call screen and post a notification, then builds the
 * screen from the started intent. It checks that the first row shows an incoming call with a
 * visible answer button, clicks that button, and checks both the server's call and the app's call
 * state.
 */
package com.cyridor.dispatch.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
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

/** A call to the driver opens the call screen with a notification; the driver answers it. */
@RunWith(RobolectricTestRunner.class)
public class SipIncomingCallTest {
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

    private void ringAndAnswer() {
        SipServer.Call call = SipServer.ring("101", "5550100");
        host.pump();
        // The call screen is started by the application rather than by an activity, so its intent
        // is read from the application's record.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SipCallActivity.class.getName(), started.getComponent().getClassName());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The app posts its notification under id 9991.
        assertNotNull(shadowOf(notifications).getNotification(9991));

        SipCallActivity screen = Robolectric.buildActivity(SipCallActivity.class, started).setup().get();
        ListView list = screen.findViewById(R.id.activity_sip_list_view_phone_calls);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(app.getString(R.string._call_status_incoming_call),
                ((TextView) row.findViewById(R.id.item_sip_call_text_view_call_status)).getText().toString());
        View answer = row.findViewById(R.id.item_sip_call_button_answer_call);
        assertEquals(View.VISIBLE, answer.getVisibility());

        answer.performClick();
        host.pump();
        // Answering reaches both sides: the server's call is marked answered, and the app's first
        // call is in call.
        assertTrue(call.isAnswered());
        assertEquals(PhoneCall.CallState.IN_CALL, app.getSipClient().getCalls().get(0).getState());
    }

    @Test
    public void answersWithAndroidSip() throws Exception {
        // Android SIP must be enabled on the host before sign-in; the PJSIP test needs no such
        // step.
        host.enableAndroidSip();
        host.signIn(SipBackend.ANDROID, "secret");
        ringAndAnswer();
    }

    @Test
    public void answersWithPjsip() throws Exception {
        host.signIn(SipBackend.PJSIP, "secret");
        ringAndAnswer();
    }
}
