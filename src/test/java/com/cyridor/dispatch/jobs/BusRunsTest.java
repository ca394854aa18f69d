/*
 * Runs the job tab screens for bus runs. Each test builds a JobScreens instance, configures a bus
 * line with three stops at 0, 600 and 1500 seconds from the run start, adds runs and bookings,
 * starts a shift and reads the views. One test marks the vehicle as a line bus and walks the
 * timetable tab, the line spinner and the run list to a run's detail. The other drives a run and
 * steps through its stops from the current job tab. Both check stop clock times, each the run
 * start plus that stop's offset.
 */
package com.cyridor.dispatch.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.TabActivity;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TabHost;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.activity.BusTimetableActivity;
import com.cyridor.dispatch.standin.BusBookingsStandIn;
import com.cyridor.dispatch.view.FensaVexView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.dispatch3.VehicleInfo;

/**
 * On a line bus the job tabs are the current job and the bus timetable, which lists the lines and the day's runs;
 * a bus run as the current job shows the line's stops and who boards at each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = ShadowJobTabHost.class)
public class BusRunsTest {
    JobScreens s;

    @After
    public void stop() throws Exception {
        s.stop();
    }

    @Test
    public void aLineBusShowsItsTimetableTabAndABookedRun() throws Exception {
        s = new JobScreens();
        // Adding the line-bus bit to the availability flags is what the assertions below tie to a
        // BUS_TIMETABLE tab and no QUEUE tab.
        s.jobs.shiftStart.put("cflg", VehicleInfo.availabilityFlags | VehicleInfo.linebusFlag);
        s.jobs.addBusLine(4, "4", "Airport line", 9);
        BusBookingsStandIn bus = airportLine();
        // The start is given in seconds after midnight: 8 * 3600 + 1800 = 30600, which is 08:30.
        bus.addRun(52, 4, 20261217, 1, 8 * 3600 + 1800);
        bus.book(52, "Cleo", "+46700000003", 1, 902, 903);
        s.start().shift();
        JobScreens.click(s.main, "Jobs");
        TabHost host = ((TabActivity) JobScreens.next(s.main)).getTabHost();
        assertNull(CurrentJobTest.tabIntent(host, "QUEUE"));
        Activity timetable = JobScreens.open(CurrentJobTest.tabIntent(host, "BUS_TIMETABLE"));
        assertEquals(BusTimetableActivity.class, timetable.getClass());
        Spinner lines = timetable.findViewById(R.id.act_select_busjob_line);
        // The spinner and the run list fill in asynchronously, so both are polled before their
        // items are read.
        JobScreens.waitFor(() -> lines.getAdapter() != null && lines.getAdapter().getCount() == 1);
        assertEquals("#4 Airport line", lines.getAdapter().getItem(0));
        android.widget.ListView runs = timetable.findViewById(R.id.view_select_br_runlist);
        JobScreens.waitFor(() -> runs.getAdapter().getCount() == 2);
        // the booked 08:30 run shows its stops and who boards
        runs.performItemClick(null, 1, runs.getAdapter().getItemId(1));
        FensaVexView run = timetable.findViewById(R.id.fensaVexView);
        assertEquals(android.view.View.VISIBLE, run.getVisibility());
        TextView stopName = run.findViewById(R.id.view_fensavex_stop_name);
        JobScreens.waitFor(() -> "Mill Lane".contentEquals(stopName.getText()));
        // Cleo's booking starts at stop 902, Mill Lane, whose offset is 600 s: 08:30 plus 10
        // minutes gives 08:40.
        assertEquals("08:40", ((TextView) run.findViewById(R.id.view_fensavex_stop_clock)).getText().toString());
        assertEquals("Cleo", boarding(run.findViewById(R.id.view_fensavex_stopchange)));
    }

    @Test
    public void aBusRunShowsItsStopsAndWhoBoardsAtEach() throws Exception {
        s = new JobScreens();
        BusBookingsStandIn bus = airportLine();
        // A run starting at 08:00: Central, at offset 0, shows 08:00, and Mill Lane, at 600 s,
        // shows 08:10.
        bus.addRun(51, 4, 20261217, 0, 8 * 3600);
        bus.drive(51);
        // Anna's booking starts at stop 901 and Ben's at 902, so Central's change list holds only
        // Anna, and Ben appears once the next stop is shown.
        bus.book(51, "Anna", "+46700000001", 2, 901, 903);
        bus.book(51, "Ben", "+46700000002", 1, 902, 903);
        s.start().shift();
        JobScreens.click(s.main, "Jobs");
        TabHost host = ((TabActivity) JobScreens.next(s.main)).getTabHost();
        Activity current = JobScreens.open(CurrentJobTest.tabIntent(host, "CURRENT_JOB"));
        FensaVexView run = current.findViewById(R.id.active_busruntask);
        assertEquals(android.view.View.VISIBLE, run.getVisibility());
        ListView stops = run.findViewById(R.id.pane_fensavex_stoplist);
        TextView stopName = run.findViewById(R.id.view_fensavex_stop_name);
        JobScreens.waitFor(() -> stops.getAdapter().getCount() == 3 && "Central".contentEquals(stopName.getText()));
        assertEquals("Airport line", ((TextView) run.findViewById(R.id.view_fensavex_linename)).getText().toString());
        assertEquals("08:00", ((TextView) run.findViewById(R.id.view_fensavex_stop_clock)).getText().toString());
        ListView changes = run.findViewById(R.id.view_fensavex_stopchange);
        assertEquals(1, changes.getAdapter().getCount());
        assertEquals("Anna", boarding(changes));
        // Next moves the run view to the second stop synchronously; the name, the clock and the
        // same change list are read right after the click.
        run.findViewById(R.id.view_fensavex_next).performClick();
        assertEquals("Mill Lane", stopName.getText().toString());
        assertEquals("08:10", ((TextView) run.findViewById(R.id.view_fensavex_stop_clock)).getText().toString());
        assertEquals("Ben", boarding(changes));
    }

    private BusBookingsStandIn airportLine() {
        // Bound to the server of s, so s must already exist when this is called. Stop ids 901 to
        // 903 pair by position with the codes, the names and the offsets in seconds.
        BusBookingsStandIn bus = new BusBookingsStandIn(s.server);
        bus.addLine(4, 4, "Airport line", new long[] {901, 902, 903}, new String[] {"A1", "A2", "A3"},
                new String[] {"Central", "Mill Lane", "Airport"}, new int[] {0, 600, 1500});
        return bus;
    }

    /**
     * Builds the first row of the stop's change list through its adapter and returns the name
     * shown in it.
     */
    private static String boarding(ListView changes) {
        android.view.View row = changes.getAdapter().getView(0, null, changes);
        return ((TextView) row.findViewById(R.id.item_buschange_name)).getText().toString();
    }
}
