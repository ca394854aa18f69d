package com.cyridor.dispatch.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.TabActivity;
import android.widget.Spinner;
import android.widget.TabHost;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.activity.BusTimetableActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.dispatch3.VehicleInfo;

/** On a line bus the job tabs are the current job and the bus timetable, which lists the company's lines. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = ShadowJobTabHost.class)
public class BusRunsTest {
    JobScreens s;

    @After
    public void stop() {
        s.stop();
    }

    @Test
    public void aLineBusShowsItsTimetableTab() throws Exception {
        s = new JobScreens();
        s.jobs.shiftStart.put("cflg", VehicleInfo.availabilityFlags | VehicleInfo.linebusFlag);
        s.jobs.addBusLine(4, "4", "Airport line", 9);
        s.start().shift();
        JobScreens.click(s.main, "Jobs");
        TabHost host = ((TabActivity) JobScreens.next(s.main)).getTabHost();
        assertNull(CurrentJobTest.tabIntent(host, "QUEUE"));
        Activity timetable = JobScreens.open(CurrentJobTest.tabIntent(host, "BUS_TIMETABLE"));
        assertEquals(BusTimetableActivity.class, timetable.getClass());
        Spinner lines = timetable.findViewById(R.id.act_select_busjob_line);
        JobScreens.waitFor(() -> lines.getAdapter() != null && lines.getAdapter().getCount() == 1);
        assertEquals("#4 Airport line", lines.getAdapter().getItem(0));
    }
}
