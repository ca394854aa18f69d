package com.cyridor.dispatch.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.widget.ListView;
import android.widget.TabHost;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.activity.DispatchJobInfoActivity;
import com.cyridor.dispatch.activity.VehicleAssignActivity;
import com.cyridor.dispatch.standin.JobsStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The dispatcher role from the Dispatch tab: take the role, open a company job, give it to a vehicle. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = ShadowJobTabHost.class)
public class DispatcherRoleTest {
    JobScreens s;
    Activity dispatch;

    @Before
    public void openTheDispatchTab() throws Exception {
        s = new JobScreens();
        s.start().shift();
        JobScreens.click(s.main, "Jobs");
        TabHost host = ((TabActivity) JobScreens.next(s.main)).getTabHost();
        dispatch = JobScreens.open(CurrentJobTest.tabIntent(host, "DISPATCH"));
    }

    @After
    public void stop() {
        s.stop();
    }

    @Test
    public void aDispatcherGivesACompanyJobToAVehicle() throws Exception {
        s.jobs.allowDispatcher();
        JobsStandIn.Job job = s.jobs.addCompanyJob("Park Road 3", 59.32, 18.05, "Museum", 59.33, 18.08, "Cleo", "+46700000003");
        dispatch.findViewById(R.id.dispatch_activate_button).performClick();
        JobScreens.waitFor(() -> {
            ListView list = dispatch.findViewById(R.id.jobqueue_listview);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 1;
        });
        ListView jobs = dispatch.findViewById(R.id.jobqueue_listview);
        jobs.performItemClick(null, 0, jobs.getAdapter().getItemId(0));
        Activity info = JobScreens.next(dispatch);
        assertTrue(info instanceof DispatchJobInfoActivity);
        assertTrue(JobScreens.text(info).contains("Park Road 3"));
        info.findViewById(R.id.dji_assign_button).performClick();
        Activity assign = JobScreens.next(info);
        assertTrue(assign instanceof VehicleAssignActivity);
        ListView vehicles = assign.findViewById(R.id.vehicleassign_listview);
        JobScreens.waitFor(() -> vehicles.getAdapter().getCount() == 1);
        vehicles.performItemClick(null, 0, vehicles.getAdapter().getItemId(0));
        JobScreens.waitFor(() -> !s.jobs.assignments().isEmpty());
        assertEquals(job.id, s.jobs.assignments().get(0).path("jobid").asLong());
        assertEquals(21, s.jobs.assignments().get(0).path("vehicleid").asInt());
    }

    @Test
    public void withoutTheRoleTheDispatchTabStaysInactive() throws Exception {
        dispatch.findViewById(R.id.dispatch_activate_button).performClick();
        JobScreens.waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        assertEquals(dispatch.getString(R.string._error_dispatch_roles), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(dispatch.findViewById(R.id.dispatch_activate_button) != null);
    }
}
