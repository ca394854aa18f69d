/*
 * Drives the dispatch tab of the app under Robolectric. Before each test, setup starts the app
 * against the test server, signs in, starts a shift, taps "Jobs" and builds the activity behind
 * the DISPATCH tab. Each test then walks from screen to screen by taking the intent the current
 * screen started, through JobScreens.next. It checks what the server recorded (assignments,
 * created jobs), the URL the web editor loaded, or the toast shown. The TabHost shadow in @Config
 * is what lets the jobs tab activity build its tabs.
 */
package com.cyridor.dispatch.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.activity.DispatchJobInfoActivity;
import com.cyridor.dispatch.activity.JobEditWebViewActivity;
import com.cyridor.dispatch.activity.VehicleAssignActivity;
import com.cyridor.dispatch.standin.JobEditorStandIn;
import com.cyridor.dispatch.standin.JobsStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The dispatcher role from the Dispatch tab: take the role, open a company job, give it to a vehicle or edit it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = ShadowJobTabHost.class)
public class DispatcherRoleTest {
    JobScreens s;
    /**
     * Made on s.server before start(); the web-editor test compares its origin and issued codes
     * with the loaded URL.
     */
    JobEditorStandIn editor;
    Activity dispatch;

    @Before
    public void openTheDispatchTab() throws Exception {
        s = new JobScreens();
        editor = new JobEditorStandIn(s.server);
        // start() must come first, because it sets the app field that shift() uses.
        s.start().shift();
        // click finds the visible text "Jobs" and climbs to the nearest clickable parent; next
        // then fails with an AssertionError if that tap started nothing.
        JobScreens.click(s.main, "Jobs");
        TabHost host = ((TabActivity) JobScreens.next(s.main)).getTabHost();
        // The tests work on this activity alone, built from the intent that tabIntent gives for
        // the DISPATCH tab.
        dispatch = JobScreens.open(CurrentJobTest.tabIntent(host, "DISPATCH"));
    }

    @After
    public void stop() throws Exception {
        // Runs after every test, failed ones too, so the shared HTTP senders are freed before the
        // next test starts.
        s.stop();
    }

    /** Takes the dispatcher role and opens the company job from the dispatch tab's list. */
    private Activity openCompanyJob(JobsStandIn.Job job) throws Exception {
        // The job list exists only after the role request is answered, so the lambda checks both
        // the view and its adapter for null. A count of exactly 1 matches the single company job
        // each caller adds. waitFor gives up with an AssertionError after 200 rounds of about 100
        // ms.
        dispatch.findViewById(R.id.dispatch_activate_button).performClick();
        JobScreens.waitFor(() -> {
            ListView list = dispatch.findViewById(R.id.jobqueue_listview);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 1;
        });
        // Looked up again because the list in the lambda is local to it.
        ListView jobs = dispatch.findViewById(R.id.jobqueue_listview);
        // Acts as a tap on the first row; a null view is enough for the item-click listener.
        jobs.performItemClick(null, 0, jobs.getAdapter().getItemId(0));
        Activity info = JobScreens.next(dispatch);
        assertTrue(info instanceof DispatchJobInfoActivity);
        // text() joins only visible TextViews, so the pickup text must be on screen; for example,
        // "Park Road 3" for the job below.
        assertTrue(JobScreens.text(info).contains(job.from));
        return info;
    }

    @Test
    public void aDispatcherGivesACompanyJobToAVehicle() throws Exception {
        // Granted before the activate tap, so the role request succeeds; the last test leaves it
        // out and gets the error toast instead.
        s.jobs.allowDispatcher();
        JobsStandIn.Job job = s.jobs.addCompanyJob("Park Road 3", 59.32, 18.05, "Museum", 59.33, 18.08, "Cleo", "+46700000003");
        Activity info = openCompanyJob(job);
        info.findViewById(R.id.dji_assign_button).performClick();
        Activity assign = JobScreens.next(info);
        assertTrue(assign instanceof VehicleAssignActivity);
        ListView vehicles = assign.findViewById(R.id.vehicleassign_listview);
        // The vehicle list is filled from the server after the screen opens, so the test waits for
        // its one row.
        JobScreens.waitFor(() -> vehicles.getAdapter().getCount() == 1);
        vehicles.performItemClick(null, 0, vehicles.getAdapter().getItemId(0));
        // The assignment is sent in the background; the test waits until the server has recorded
        // it.
        JobScreens.waitFor(() -> !s.jobs.assignments().isEmpty());
        // path() yields a missing node when a field is absent, and asLong then gives 0, so an
        // absent field fails the comparison instead of throwing.
        assertEquals(job.id, s.jobs.assignments().get(0).path("jobid").asLong());
        assertEquals(21, s.jobs.assignments().get(0).path("vehicleid").asInt());
    }

    @Test
    public void aDispatcherEditsACompanyJobInTheWebEditor() throws Exception {
        s.jobs.allowDispatcher();
        JobsStandIn.Job job = s.jobs.addCompanyJob("Park Road 3", 59.32, 18.05, "Museum", 59.33, 18.08, "Cleo", "+46700000003");
        Activity info = openCompanyJob(job);
        info.findViewById(R.id.dji_edit_job_button).performClick();
        Activity edit = JobScreens.next(info);
        assertTrue(edit instanceof JobEditWebViewActivity);
        WebView page = edit.findViewById(R.id.act_job_edit_web_view);
        // The WebView loads its page after setup, so the test waits until the shadow has recorded
        // a URL.
        JobScreens.waitFor(() -> Shadows.shadowOf(page).getLastLoadedUrl() != null);
        // the server's editor page for the job, told where the dispatch server is and given the
        // session's one-time code
        Uri url = Uri.parse(Shadows.shadowOf(page).getLastLoadedUrl());
        // Compared without its query; for job id 7, the URL must be editor.origin +
        // "/order/job_7/edit".
        assertEquals(editor.origin + "/order/job_" + job.id + "/edit", url.buildUpon().clearQuery().build().toString());
        assertTrue(url.getQueryParameter("dispatch_origin").contains(s.server.address()));
        // A singleton list means the editor side issued exactly one code, and it is the one in the
        // URL.
        assertEquals(editor.codes(), java.util.Collections.singletonList(url.getQueryParameter("")));
        // the page tells the app the order is saved: the editor closes
        Object bridge = Shadows.shadowOf(page).getJavascriptInterface("native");
        // Reached by reflection and made accessible, the way the page's script would call it
        // through the interface registered as "native".
        java.lang.reflect.Method saved = bridge.getClass().getMethod("orderSaved");
        saved.setAccessible(true);
        saved.invoke(bridge);
        // isFinishing shows that finish() was called once the order was reported saved.
        assertTrue(edit.isFinishing());
    }

    @Test
    public void aDispatcherCreatesACompanyJob() throws Exception {
        s.jobs.allowDispatcher();
        // no position: the route quote goes to the company's directions server, which the code
        // names and which can't be had here
        dispatch.findViewById(R.id.dispatch_activate_button).performClick();
        // The add-job button appears only once the role is granted.
        JobScreens.waitFor(() -> dispatch.findViewById(R.id.dispatch_addjob) != null);
        dispatch.findViewById(R.id.dispatch_addjob).performClick();
        Activity create = JobScreens.next(dispatch);
        ((android.widget.EditText) create.findViewById(R.id.act_cj_passenger_et)).setText("Dana");
        ((android.widget.EditText) create.findViewById(R.id.act_cj_phone_et)).setText("+46700000004");
        create.findViewById(R.id.act_createjob_ok).performClick();
        // Creating the job is a server round trip; the first job recorded there must carry the
        // name typed in.
        JobScreens.waitFor(() -> !s.jobs.companyJobs().isEmpty());
        assertEquals("Dana", s.jobs.companyJobs().get(0).client);
        // peek leaves the intent in place for waiting; get then takes it.
        JobScreens.waitFor(() -> org.robolectric.Shadows.shadowOf(create).peekNextStartedActivity() != null);
        android.content.Intent result = org.robolectric.Shadows.shadowOf(create).getNextStartedActivity();
        assertEquals(com.cyridor.dispatch.activity.CreateJobResultActivity.class.getName(), result.getComponent().getClassName());
        // A default of -1 tells a missing extra apart from a result of 0.
        assertEquals(0, result.getIntExtra("result", -1));
        // Builds the result screen so that its setup runs; the test fails if that throws.
        JobScreens.open(result);
    }

    @Test
    public void withoutTheRoleTheDispatchTabStaysInactive() throws Exception {
        // With no allowDispatcher, the server refuses the role.
        dispatch.findViewById(R.id.dispatch_activate_button).performClick();
        JobScreens.waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        assertEquals(dispatch.getString(R.string._error_dispatch_roles), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The activate button is still found, so the tab has not switched to its active layout.
        assertTrue(dispatch.findViewById(R.id.dispatch_activate_button) != null);
    }
}
