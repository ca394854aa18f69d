/*
 * Checks automatic zone check-in from start to finish. The login reply's app_config turns the
 * feature on. The driver goes on shift inside Central, waits out the suggestion window and then
 * moves into Harbour. The app is then expected to start ValdaTorActivity for Harbour. Clicking OK
 * on that screen should leave the zone tracker in Harbour with state 2.
 */
package com.cyridor.dispatch.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.cyridor.dispatch.R;
import com.cyridor.driver.valdator.activity.ValdaTorActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * Auto zone check-in: on shift, a zone that becomes available is offered on its own screen, and
 * OK checks in to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ValdaTorTest {
    JobScreens s;

    @After
    public void stop() throws Exception {
        s.stop();
    }

    @Test
    public void aZoneReachedOnShiftIsOfferedAndCheckedInTo() throws Exception {
        s = new JobScreens();
        s.jobs.addZone(12, "Central", 59.33, 18.06);
        s.jobs.addZone(14, "Harbour", 59.40, 18.20);
        // Extra login data, set before start() so the app can read it when it signs in: check-in
        // suggestions on, with their timeout at 10.
        s.server.loginExtras.set("app_config", new com.fasterxml.jackson.databind.ObjectMapper().readTree(
                "{\"features\":{\"zone\":{\"check_in_suggestion_enabled\":true,\"check_in_suggestion_timeout\":10}}}"));
        s.start();
        s.at(59.33, 18.06);
        s.shift();
        // zones seen in the first 10 s after the first check (5 s into the shift) are not offered
        Thread.sleep(20000);
        s.at(59.40, 18.20);
        try {
            JobScreens.waitFor(() -> Shadows.shadowOf(s.app).peekNextStartedActivity() != null);
        } catch (AssertionError e) {
            // On a timeout, the error is rethrown with the tracker's active, foreground and
            // zone-14-available flags, and the original error is kept as the cause.
            throw new AssertionError("active=" + s.app.getZoneTracker().isActive() + " foreground=" + s.app.isForeground()
                    + " available=" + s.app.getZoneTracker().isZoneAvailable(s.app.getZoneTracker().getZoneById(14)), e);
        }
        // peek only looked at the intent; this call takes it off the list of started activities.
        Intent intent = Shadows.shadowOf(s.app).getNextStartedActivity();
        assertEquals(ValdaTorActivity.class.getName(), intent.getComponent().getClassName());
        // The default of 0 makes a missing zone_id fail this check instead of passing.
        assertEquals(14, intent.getIntExtra("zone_id", 0));
        Activity offer = JobScreens.open(intent);
        offer.findViewById(R.id.auto_check_in_ok_button).performClick();
        assertEquals(14, s.app.getZoneTracker().getCurrentZoneId());
        // These are the same current zone id and state that a check-in from the list yields in
        // ZonesTest.
        assertEquals(2, s.app.getZoneTracker().getState());
    }
}
