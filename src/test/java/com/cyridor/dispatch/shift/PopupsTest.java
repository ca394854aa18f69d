package com.cyridor.dispatch.shift;

import static com.cyridor.dispatch.shift.ShiftScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.activity.BasicMessagePopupActivity;
import com.cyridor.dispatch.activity.GenericPopupActivity;
import com.cyridor.dispatch.activity.PresencePopupActivity;
import com.cyridor.dispatch.activity.VerificationPopupActivity;
import com.cyridor.driver.app.DriverApp;

import java.lang.reflect.Field;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import messages.ByteAndLongMessage;
import net.melvilin.PacketCodec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The popups the server's messages and the company's shift duration rules bring up over the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class PopupsTest {
    ShiftScreens s;

    @Before
    public void start() throws Exception {
        s = new ShiftScreens();
    }

    @After
    public void stop() {
        s.server.stop();
    }

    @Test
    public void theServersLoginMessageShowsInAPopup() throws Exception {
        // The padding is intentional: the popup is expected to show the message trimmed.
        s.shift.loginMessage = "  Road works on Main Street today  ";
        s.signIn();
        Intent popup = s.started(BasicMessagePopupActivity.class);
        assertNotNull(popup);
        Activity shown = Robolectric.buildActivity(BasicMessagePopupActivity.class, popup).setup().get();
        assertEquals("Road works on Main Street today",
                ((TextView) shown.findViewById(R.id.act_msgpop_text_tv)).getText().toString());
        shown.findViewById(R.id.act_msgpopup_close_btn).performClick();
        assertTrue(shown.isFinishing());
    }

    @Test
    public void aShiftNearItsMaximumDurationIsWarnedAndEnded() throws Exception {
        // With max_dur_alert1 at 600 seconds, the first warning comes ten minutes before the
        // latest end.
        s.shift.shiftRules = s.server.object().put("active", true).put("end_shift_after_max_dur", true)
                .put("max_dur_alert1", 600);
        // The latest end is given in minutes since the epoch, 20 minutes from now.
        s.shift.shiftLatestEndMinutes = System.currentTimeMillis() / 60000 + 20;
        s.signIn();
        s.startShift();
        DriverApp app = (DriverApp) s.activity.getApplication();
        waitFor(() -> app.getJobController().getShiftState() == 1);
        // Consumes any popup already recorded so the next started() returns only the warning.
        s.started(BasicMessagePopupActivity.class);

        // ten minutes before the end, the first warning
        ShadowLooper.idleMainLooper(11, TimeUnit.MINUTES);
        Intent warning = s.started(BasicMessagePopupActivity.class);
        assertNotNull(warning);
        assertTrue(warning.getStringExtra("msgtext").startsWith(s.activity.getString(R.string.Your_shift_will_end_in)));
        // started() consumes intents, so null here means exactly one warning was shown.
        assertNull(s.started(BasicMessagePopupActivity.class));

        // at the end the shift is ended for the driver
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        Intent ended = s.started(BasicMessagePopupActivity.class);
        assertNotNull(ended);
        assertTrue(ended.getStringExtra("msgtext").startsWith(
                s.activity.getString(R.string.Your_shift_has_ended_because_it_reached_its_maximum_duration_of)));
        waitFor(() -> s.server.calls().contains("endshift"));
        // After the endshift call, the shift state moves from 1 to 2.
        assertEquals(2, app.getJobController().getShiftState());
    }

    @Test
    public void aShiftThatNeedsALocationIsNotStartedWithoutOne() throws Exception {
        s.shift.companyFlags = 4;
        s.signIn();
        s.startShift();
        s.idle();
        Intent popup = s.started(VerificationPopupActivity.class);
        assertNotNull(popup);
        // With companyFlags 4 and no fix, starting a shift is expected to bring up verification
        // popup type 3.
        assertEquals(3, popup.getIntExtra("type", 0));
        assertTrue(s.shift.startShifts().isEmpty());
        Activity shown = Robolectric.buildActivity(VerificationPopupActivity.class, popup).setup().get();
        assertEquals("Settings", ((TextView) shown.findViewById(R.id.verification_popup_location_services_button)).getText().toString());
    }

    @Test
    public void aShiftThatNeedsALocationStartsWithOne() throws Exception {
        s.shift.companyFlags = 4;
        s.signIn();
        // Gives the app a location before the shift starts.
        s.fix(59.33, 18.06);
        s.startShift();
        DriverApp app = (DriverApp) s.activity.getApplication();
        waitFor(() -> app.getJobController().getShiftState() == 1);
        assertEquals(11, s.shift.startShifts().get(0).path("vid").asInt());
    }

    @Test
    public void aPresenceChallengeTheServerPushesIsAnswered() throws Exception {
        try {
            // the server's datagram port, so the app's socket takes another and gets no reports of its own
            s.server.startUdp();
        } catch (BindException e) {
            // another process holds it, so the app cannot take it either
        }
        s.signIn();
        // the server pushes the challenge to the app's datagram socket until the app, knowing the server's address, takes it
        byte[] push = PacketCodec.wrap(new ByteAndLongMessage(51, 0, 4242, System.currentTimeMillis() + 3600000)).toBytes();
        Intent[] popup = new Intent[1];
        try (DatagramSocket pusher = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // Retries for up to 40 seconds; each round sends one datagram, then polls ten times,
            // advancing the main looper 100 ms and sleeping 50 ms so the socket's thread can
            // deliver it.
            for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(40); popup[0] == null && System.nanoTime() < end; ) {
                pusher.send(new DatagramPacket(push, push.length, InetAddress.getLoopbackAddress(), appPort()));
                for (int i = 0; i < 10 && (popup[0] = s.started(PresencePopupActivity.class)) == null; i++) {
                    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                    Thread.sleep(50);
                }
            }
        }
        assertNotNull(popup[0]);
        Activity shown = Robolectric.buildActivity(PresencePopupActivity.class, popup[0]).setup().get();
        assertEquals(View.VISIBLE, shown.findViewById(R.id.presence_popup_yes_no_linear_layout).getVisibility());
        shown.findViewById(R.id.presence_popup_yes_button).performClick();

        waitFor(() -> s.shift.presenceAnswers().size() == 1);
        assertEquals(4242, s.shift.presenceAnswers().get(0).path("challenge_id").asLong());
        assertEquals(1, s.shift.presenceAnswers().get(0).path("present").asInt());
        assertTrue(shown.isFinishing());
    }

    @Test
    public void aSessionTheServerEndedIsReportedInAPopup() throws Exception {
        s.signIn();
        s.server.sessions().get(0).open = false;
        // Opening a screen makes the app send such a request.
        s.menu(R.string.Shift_History);
        Intent[] popup = new Intent[1];
        waitFor(() -> (popup[0] = s.started(GenericPopupActivity.class)) != null);
        Activity shown = Robolectric.buildActivity(GenericPopupActivity.class, popup[0]).setup().get();
        assertEquals(s.activity.getString(R.string._net_error_nologin),
                ((TextView) shown.findViewById(R.id.act_genericpopup_message_text)).getText().toString());
        // After the refusal, the app must count itself signed out.
        assertFalse(((DriverApp) s.activity.getApplication()).getSessionManager().isLoggedIn());
    }

    /** The port of the app's datagram socket (the field the test harness closes after each test). */
    private int appPort() throws Exception {
        Object app = s.activity.getApplication();
        // Reads the application's private gatewayClient and then that object's socket field, both
        // by reflection.
        Field gateway = app.getClass().getDeclaredField("gatewayClient");
        gateway.setAccessible(true);
        Object service = gateway.get(app);
        Field socket = service.getClass().getDeclaredField("socket");
        socket.setAccessible(true);
        // The local port is where the pusher must send, since the app's socket may bind any free
        // port.
        return ((DatagramSocket) socket.get(service)).getLocalPort();
    }
}
