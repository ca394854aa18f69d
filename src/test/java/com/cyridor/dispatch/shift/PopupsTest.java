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
import com.cyridor.dispatch.standin.BgStandIn;
import com.cyridor.driver.app.DriverApp;

import java.util.concurrent.TimeUnit;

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
        s.shift.shiftRules = s.server.object().put("active", true).put("end_shift_after_max_dur", true)
                .put("max_dur_alert1", 600);
        s.shift.shiftLatestEndMinutes = System.currentTimeMillis() / 60000 + 20;
        s.signIn();
        s.startShift();
        DriverApp app = (DriverApp) s.activity.getApplication();
        waitFor(() -> app.getTariffProvider().getShiftState() == 1);
        s.started(BasicMessagePopupActivity.class);

        // ten minutes before the end, the first warning
        ShadowLooper.idleMainLooper(11, TimeUnit.MINUTES);
        Intent warning = s.started(BasicMessagePopupActivity.class);
        assertNotNull(warning);
        assertTrue(warning.getStringExtra("msgtext").startsWith(s.activity.getString(R.string.Your_shift_will_end_in)));
        assertNull(s.started(BasicMessagePopupActivity.class));

        // at the end the shift is ended for the driver
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        Intent ended = s.started(BasicMessagePopupActivity.class);
        assertNotNull(ended);
        assertTrue(ended.getStringExtra("msgtext").startsWith(
                s.activity.getString(R.string.Your_shift_has_ended_because_it_reached_its_maximum_duration_of)));
        waitFor(() -> s.server.calls().contains("endshift"));
        assertEquals(2, app.getTariffProvider().getShiftState());
    }

    @Test
    public void aShiftThatNeedsALocationIsNotStartedWithoutOne() throws Exception {
        s.shift.companyFlags = 4;
        s.signIn();
        s.startShift();
        s.idle();
        Intent popup = s.started(VerificationPopupActivity.class);
        assertNotNull(popup);
        assertEquals(3, popup.getIntExtra("type", 0));
        assertTrue(s.shift.startShifts().isEmpty());
        Robolectric.buildActivity(VerificationPopupActivity.class, popup).setup();
    }

    @Test
    public void aPresenceChallengeTheServerPushesIsAnswered() throws Exception {
        BgStandIn.startUdp(s.server);
        s.signIn();
        // the app's first datagram names its port
        for (int i = 0; i < 400 && s.server.appUdpPort() == 0; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        s.server.push(s.server.appUdpPort(), 51, 4242, System.currentTimeMillis() + 3600000);
        Intent[] popup = new Intent[1];
        waitFor(() -> (popup[0] = s.started(PresencePopupActivity.class)) != null);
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
        s.menu(R.string.Shift_History);
        Intent[] popup = new Intent[1];
        waitFor(() -> (popup[0] = s.started(GenericPopupActivity.class)) != null);
        Activity shown = Robolectric.buildActivity(GenericPopupActivity.class, popup[0]).setup().get();
        assertEquals(s.activity.getString(R.string._net_error_nologin),
                ((TextView) shown.findViewById(R.id.act_genericpopup_message_text)).getText().toString());
        assertFalse(((DriverApp) s.activity.getApplication()).getConnectionService().isLoggedIn());
    }
}
