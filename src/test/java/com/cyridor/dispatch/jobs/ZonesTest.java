/*
 * Runs the Zones screens from the main menu against two zones, Central (12) and Harbour (14).
 * Before each test the app is signed in and on shift, with the driver placed inside Central. One
 * test queues Harbour and reads the zone summary. Another walks from the summary to the zone
 * picker and checks in. The third asks the zone tracker directly for a distance to a zone.
 */
package com.cyridor.dispatch.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import app.assignment.GeoPoint;
import app.assignment.GeoZone;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.activity.JobQueueActivity;
import com.cyridor.dispatch.activity.ZoneSelectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Zones from the main menu: the zone summary, and checking in to a zone picked from the list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ZonesTest {
    JobScreens s;

    @Before
    public void signedInInAZone() throws Exception {
        s = new JobScreens();
        s.jobs.addZone(12, "Central", 59.33, 18.06);
        s.jobs.addZone(14, "Harbour", 59.40, 18.20);
        s.start().shift();
        s.at(59.33, 18.06);
    }

    @After
    public void stop() throws Exception {
        s.stop();
    }

    @Test
    public void theZoneSummaryListsTheQueuedZones() throws Exception {
        // Puts zone 14 in the queue before the screen opens, so the summary has exactly one row to
        // show.
        s.jobs.zoneQueue(14, 3, 1);
        JobScreens.click(s.main, "Zones");
        Activity queue = JobScreens.next(s.main);
        ListView zones = queue.findViewById(R.id.jobqueue_listview);
        // The list fills after the screen has opened, so its row count is polled rather than read
        // once.
        JobScreens.waitFor(() -> zones.getAdapter().getCount() == 1);
        String shown = JobScreens.text(queue);
        assertTrue(shown, shown.contains("Harbour"));
    }

    @Test
    public void checkInToAZonePickedFromTheList() throws Exception {
        JobScreens.click(s.main, "Zones");
        Activity queue = JobScreens.next(s.main);
        assertTrue(queue instanceof JobQueueActivity);
        queue.findViewById(R.id.jq_zone_queue_checkin_button).performClick();
        Activity select = JobScreens.next(queue);
        assertTrue(select instanceof ZoneSelectActivity);
        ListView zones = select.findViewById(R.id.act_zonedest_lv);
        // Row 1 of the picker is expected to lead to Central, so the check-in should land on zone
        // 12 with state 2.
        zones.performItemClick(null, 1, zones.getAdapter().getItemId(1));
        assertEquals(12, s.app.getZoneTracker().getCurrentZoneId());
        assertEquals(2, s.app.getZoneTracker().getState());
    }

    @Test
    public void distanceToAZoneIsMeasuredOnTheMap() throws Exception {
        // Zones reach the tracker after sign-in; until they do, the loop below would find no zone
        // 12 and central would stay null.
        JobScreens.waitFor(() -> !s.app.getZoneTracker().getZones().isEmpty());
        GeoZone central = null;
        // The point further down takes longitude first, as GeoPoint(18.09, 59.33). The expected
        // distance works out as 0.02° × 111 320 m × cos 59.33° (about 0.510) ≈ 1136 m, and it is
        // checked to within 30 m.
        for (GeoZone zone : s.app.getZoneTracker().getZones()) {
            if (zone.id == 12) {
                central = zone;
            }
        }
        // 0.02 degrees of longitude east of Central's edge, at latitude 59.33: about 1136 m
        assertEquals(1136, s.app.getZoneTracker().distanceToZone(central, new GeoPoint(18.09, 59.33)), 30);
    }
}
