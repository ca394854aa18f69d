/*
 * Tests the job tabs and the current job screen against a JobScreens instance that holds the app,
 * its server-side jobs and the main activity. Before each test one job with two wheelchairs is
 * added, a shift is started, and the test waits until the app has that job active. Each test then
 * opens a screen, clicks views, and checks the activity started next, a dialog, or what the server
 * recorded. Job state moves between the server and the app asynchronously, so it is checked with
 * polling waits. tabIntent reads the intent behind a tab through Robolectric's tab host shadow.
 */
package com.cyridor.dispatch.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.widget.TabHost;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.StartApp;
import com.cyridor.dispatch.activity.CurrentJobActivity;
import com.cyridor.dispatch.activity.JobViewTabActivity;
import com.cyridor.dispatch.standin.JobsStandIn;
import com.cyridor.driver.payment.CashierPaymentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The job tabs from the main menu, and the current job's screen: its buttons drive the job through
 * its states to payment, navigation to the pickup, an account put on the job, the passenger's name
 * sign.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = ShadowJobTabHost.class)
public class CurrentJobTest {
    JobScreens s;
    /**
     * The job added in setUp; its id looks it up on the server.
     */
    JobsStandIn.Job job;

    @Before
    public void signedInWithAJob() throws Exception {
        // start() comes before addJob and shift(), and the wait makes sure the app has taken the
        // job as active before any screen opens.
        s = new JobScreens().start();
        job = s.jobs.addJob("Main Street 1", 59.33, 18.06, "Station", 59.34, 18.07, "Anna", "+46700000001");
        job.wheelchairs = 2;
        s.shift();
        JobScreens.waitFor(() -> s.app.getJobController().getActiveJob() != null);
    }

    @After
    public void stop() throws Exception {
        s.stop();
    }

    @Test
    public void jobsMenuOpensTheJobTabs() {
        JobScreens.click(s.main, "Jobs");
        Activity tabs = JobScreens.next(s.main);
        assertTrue(tabs instanceof JobViewTabActivity);
        TabHost host = ((TabActivity) tabs).getTabHost();
        // The current job tab is the one selected when the tabs open.
        assertEquals("CURRENT_JOB", host.getCurrentTabTag());
        Activity current = JobScreens.open(tabIntent(host, "CURRENT_JOB"));
        assertTrue(current instanceof CurrentJobActivity);
        assertTrue(JobScreens.text(current).contains("Main Street 1"));
        // Each remaining tab must have a content intent that opens an activity; a missing tag
        // would give a null intent.
        for (String tab : new String[] {"QUEUE", "BROADCAST", "DISPATCH", "CHAT"}) {
            assertNotNull(tab, JobScreens.open(tabIntent(host, tab)));
        }
    }

    @Test
    public void theQueueTabListsTheRouteAndOpensAJob() {
        JobScreens.click(s.main, "Jobs");
        TabHost host = ((TabActivity) JobScreens.next(s.main)).getTabHost();
        Activity queue = JobScreens.open(tabIntent(host, "QUEUE"));
        android.widget.ListView jobs = queue.findViewById(R.id.jobqueue_listview);
        // The route holds just the one job from setUp, so there is exactly one row.
        assertEquals(1, jobs.getAdapter().getCount());
        jobs.performItemClick(null, 0, jobs.getAdapter().getItemId(0));
        Activity info = JobScreens.next(queue);
        assertEquals(com.cyridor.dispatch.activity.MyJobInfoActivity.class, info.getClass());
        assertTrue(JobScreens.text(info).contains("Station"));
        // the wheelchair count shows beside its label
        assertTrue(JobScreens.text(info).contains(info.getString(R.string.wheelchairs) + "\n2"));
    }

    @Test
    public void buttonsDriveTheJobThroughItsStatesToPayment() throws Exception {
        Activity current = JobScreens.open(new android.content.Intent(s.app, CurrentJobActivity.class));
        // Start moves the server's job to state 1, and each later button advances it by one, up to
        // 3.
        current.findViewById(R.id.start_button).performClick();
        JobScreens.waitFor(() -> s.jobs.job(job.id).state == 1);
        // the state buttons are found by their words
        JobScreens.click(current, current.getString(R.string.Wait));
        JobScreens.waitFor(() -> s.jobs.job(job.id).state == 2);
        JobScreens.click(current, current.getString(R.string.On_board));
        JobScreens.waitFor(() -> s.jobs.job(job.id).state == 3);
        // The server reaching 3 does not mean the app has, so the app's active job is awaited as
        // well before the state-dependent callout text is looked for.
        JobScreens.waitFor(() -> s.app.getJobController().getActiveJob().state.state == 3);
        assertNotNull(JobScreens.find(current.getWindow().getDecorView(), current.getString(R.string.job_state_callout)));
        JobScreens.click(current, current.getString(R.string.Delivered));
        // Delivered does not finish the job directly: it opens a confirm dialog, and only its
        // positive button leads on to the payment activity.
        AlertDialog finish = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(finish);
        assertEquals(current.getString(R.string._job_finish_dialog_title),
                org.robolectric.Shadows.shadowOf(finish).getTitle().toString());
        finish.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The payment screen starts after the confirmation is handled, so the test waits until a
        // started activity is queued before taking it.
        JobScreens.waitFor(() -> org.robolectric.Shadows.shadowOf(current).peekNextStartedActivity() != null);
        android.content.Intent payment = org.robolectric.Shadows.shadowOf(current).getNextStartedActivity();
        assertEquals(CashierPaymentActivity.class.getName(), payment.getComponent().getClassName());
    }

    @Test
    public void aRejectedJobLeavesTheRouteOnlyWhenConfirmed() throws Exception {
        Activity current = JobScreens.open(new android.content.Intent(s.app, CurrentJobActivity.class));
        // While the job is active the status line shows and the availability button is hidden; the
        // end of the test checks the reverse.
        assertTrue(current.findViewById(R.id.available_statustext).isShown());
        assertFalse(current.findViewById(R.id.available_button).isShown());
        current.findViewById(R.id.reject_button).performClick();
        // The first reject is dismissed with the negative button; the job must still exist on the
        // server before the second reject is confirmed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        current.findViewById(R.id.reject_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(current.getString(R.string.Are_you_sure_q), org.robolectric.Shadows.shadowOf(confirm).getMessage().toString());
        org.junit.Assert.assertNotNull(s.jobs.job(job.id));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Removal is awaited on the server first and then in the app's job controller.
        JobScreens.waitFor(() -> s.jobs.job(job.id) == null);
        JobScreens.waitFor(() -> s.app.getJobController().getActiveJob() == null);
        // with no job left the status buttons replace the status line
        JobScreens.waitFor(() -> current.findViewById(R.id.available_button).isShown());
        assertFalse(current.findViewById(R.id.available_statustext).isShown());
    }

    @Test
    public void navigateToPickupHandsTheAddressToANavigationApp() {
        Activity current = JobScreens.open(new android.content.Intent(s.app, CurrentJobActivity.class));
        // Item 0 of the Navigate to chooser is taken, and the started view intent's data must end
        // with the URI-encoded pickup address.
        current.findViewById(R.id.cjob_navigate_from_img).performClick();
        ShadowAlertDialog choice = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(current.getString(R.string.Navigate_to), choice.getTitle().toString());
        choice.clickOnItem(0);
        android.content.Intent navigation = org.robolectric.Shadows.shadowOf(current).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, navigation.getAction());
        assertTrue(navigation.getDataString().endsWith(android.net.Uri.encode("Main Street 1")));
    }

    @Test
    public void aPickupWithAnAddressButNoCoordinatesIsNavigatedToByItsAddress() {
        // the driver's choice, Google Maps, installed
        android.preference.PreferenceManager.getDefaultSharedPreferences(s.app).edit().putString(s.app.getString(R.string.pref_main_key_navigation), "google.navigation").commit();
        // A resolve entry for the navigation URI is registered, so the package manager reports an
        // app for it, matching the preference written above.
        org.robolectric.Shadows.shadowOf(s.app.getPackageManager()).addResolveInfoForIntent(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("google.navigation:q=")), new android.content.pm.ResolveInfo());
        Activity current = JobScreens.open(new android.content.Intent(s.app, CurrentJobActivity.class));
        // Replacing the app's own copy of the pickup point with an empty GeoPoint, after the
        // screen has opened, leaves the job with an address but no coordinates; the intent must
        // still end with the encoded address.
        s.app.getJobManager().getJob(job.id).route.from = new app.dispatch3.GeoPoint();
        current.findViewById(R.id.cjob_navigate_from_img).performClick();
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        android.content.Intent navigation = org.robolectric.Shadows.shadowOf(current).getNextStartedActivity();
        assertTrue(navigation.getDataString().endsWith(android.net.Uri.encode("Main Street 1")));
    }

    @Test
    public void anAccountIsAddedToTheJobByItsCode() throws Exception {
        // On the server, account code ACME maps to account id 31 and the name Acme Ltd.
        s.jobs.addAccount("ACME", 31, "Acme Ltd", "+46800000000");
        Activity current = JobScreens.open(new android.content.Intent(s.app, CurrentJobActivity.class));
        current.findViewById(R.id.add_account_button).performClick();
        Activity add = JobScreens.next(current);
        ((android.widget.EditText) add.findViewById(R.id.add_account_input)).setText("ACME");
        add.findViewById(R.id.add_account_ok).performClick();
        // The edit reaches the server asynchronously, so the first recorded job update is awaited.
        // It must carry the job's id, the account name under client, and the id under
        // account.acid.
        JobScreens.waitFor(() -> !s.jobs.jobUpdates().isEmpty());
        com.fasterxml.jackson.databind.JsonNode edited = s.jobs.jobUpdates().get(0);
        assertEquals(job.id, edited.path("id").asLong());
        assertEquals("Acme Ltd", edited.path("client").path("account_name").asText());
        assertEquals(31, edited.path("account").path("acid").asInt());
        // The add screen closes itself once the account is applied.
        JobScreens.waitFor(add::isFinishing);
    }

    @Test
    public void unknownAccountCodeShowsTheError() throws Exception {
        Activity current = JobScreens.open(new android.content.Intent(s.app, CurrentJobActivity.class));
        current.findViewById(R.id.add_account_button).performClick();
        Activity add = JobScreens.next(current);
        ((android.widget.EditText) add.findViewById(R.id.add_account_input)).setText("NOPE");
        add.findViewById(R.id.add_account_ok).performClick();
        android.widget.TextView error = add.findViewById(R.id.add_account_error);
        // The error is polled for because it appears only once the lookup fails; no job update may
        // have reached the server.
        JobScreens.waitFor(() -> error.getVisibility() == android.view.View.VISIBLE);
        assertEquals(add.getString(R.string._invalid_account_id), error.getText().toString());
        assertTrue(s.jobs.jobUpdates().isEmpty());
    }

    @Test
    public void thePassengersNameSignShowsTheClientAndCompany() {
        Activity current = JobScreens.open(new android.content.Intent(s.app, CurrentJobActivity.class));
        current.findViewById(R.id.cjob_passenger_fullscreen_img).performClick();
        Activity sign = JobScreens.next(current);
        assertEquals("Anna", ((android.widget.TextView) sign.findViewById(R.id.act_pass_sign_name_text)).getText().toString());
        // The name comes from the job's client, Anna, and the company line from StartApp.COMPANY.
        assertEquals(StartApp.COMPANY, ((android.widget.TextView) sign.findViewById(R.id.act_pass_sign_coname_text)).getText().toString());
    }

    @Test
    public void thePassengerListShowsWhoCanBeCalled() {
        Activity current = JobScreens.open(new android.content.Intent(s.app, CurrentJobActivity.class));
        current.findViewById(R.id.pane_jobinfo_viewpassengers_btn).performClick();
        Activity passengers = JobScreens.next(current);
        assertEquals(com.cyridor.driver.app.activity.PassengerChoiceListActivity.class, passengers.getClass());
        String shown = JobScreens.text(passengers);
        // The whole visible text is searched, so both the name and the number from addJob must
        // appear; the text itself is the failure message.
        assertTrue(shown, shown.contains("Anna") && shown.contains("+46700000001"));
    }

    /**
     * Returns null when the host has no tab with that tag, which lets callers assert that a tab is
     * absent. Otherwise the shadow of the tab's spec gives the intent set as its content.
     */
    static android.content.Intent tabIntent(TabHost host, String tag) {
        ShadowTabHost tabs = Shadow.extract(host);
        TabHost.TabSpec spec = tabs.getSpecByTag(tag);
        return spec == null ? null : ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
    }
}
