/*
 * Checks the current-job screen's own actions under Robolectric. Each test builds its own
 * JobScreens; tests that need zones, a job or company settings add them on the server before
 * start(), so the app gets them at sign-in. A GPS fix from at() sets the position that street
 * hails and the auto job-state countdown depend on. Results are read from the app's active job or
 * from what the server recorded.
 */
package com.cyridor.dispatch.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.activity.CreateJobActivity;
import com.cyridor.dispatch.activity.CurrentJobActivity;
import com.cyridor.driver.autostate.activity.AutoStateCountdownActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * Without a job: a street hail made from the current job screen, going away and back; the auto job-state countdown at
 * the pickup; the current job's destination changed to a zone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StreetJobsTest {
    /**
     * Assigned inside each test, since some tests set up the server between construction and
     * start().
     */
    JobScreens s;

    @After
    public void stop() throws Exception {
        s.stop();
    }

    @Test
    public void streetHailBecomesTheCurrentJob() throws Exception {
        // The fix comes before the hail, so the new job's pickup position is this one.
        s = new JobScreens().start().shift();
        s.at(59.33, 18.06);
        Activity current = JobScreens.open(new Intent(s.app, CurrentJobActivity.class));
        // The busy button opens the create-job screen for a street hail.
        current.findViewById(R.id.busy_button).performClick();
        Activity create = JobScreens.next(current);
        assertTrue(create instanceof CreateJobActivity);
        // Sent with no fields filled in; the pickup comes from the GPS fix.
        create.findViewById(R.id.act_createjob_ok).performClick();
        JobScreens.waitFor(() -> s.app.getJobController().getActiveJob() != null);
        // The pickup latitude must match the fix, 59.33, within 1e-6.
        assertEquals(59.33, s.app.getJobController().getActiveJob().route.from.lat, 1e-6);
        assertTrue(create.isFinishing());
    }

    @Test
    public void streetHailToAZonePickedAsDestination() throws Exception {
        s = new JobScreens();
        // Zones are listed in the picker in the order they are added: Central (12), then Harbour
        // (14).
        s.jobs.addZone(12, "Central", 59.33, 18.06);
        s.jobs.addZone(14, "Harbour", 59.40, 18.20);
        s.start().shift();
        s.at(59.33, 18.06);
        Activity current = JobScreens.open(new Intent(s.app, CurrentJobActivity.class));
        current.findViewById(R.id.busy_button).performClick();
        Activity create = JobScreens.next(current);
        create.findViewById(R.id.act_createjob_zone_btn).performClick();
        // The intent is kept, since receiveResult needs it to match the request.
        Intent pick = Shadows.shadowOf(create).getNextStartedActivity();
        Activity destinations = JobScreens.open(pick);
        android.widget.ListView zones = destinations.findViewById(R.id.act_destselect_lv);
        // the header row (search a place), "No zone", then the zones
        zones.performItemClick(null, 3, zones.getAdapter().getItemId(3));
        assertTrue(destinations.isFinishing());
        // Robolectric does not return the picker's result by itself; this hands its code and
        // intent to the create screen's result handling.
        Shadows.shadowOf(create).receiveResult(pick, Shadows.shadowOf(destinations).getResultCode(),
                Shadows.shadowOf(destinations).getResultIntent());
        create.findViewById(R.id.act_createjob_ok).performClick();
        JobScreens.waitFor(() -> s.app.getJobController().getActiveJob() != null);
        // The destination text joins the zone number and name: 14 and Harbour give "14, Harbour".
        assertEquals("14, Harbour", s.app.getJobController().getActiveJob().route.toText);
    }

    @Test
    public void theCurrentJobsDestinationIsChangedToAZone() throws Exception {
        s = new JobScreens();
        s.jobs.addZone(12, "Central", 59.33, 18.06);
        s.jobs.addZone(14, "Harbour", 59.40, 18.20);
        // Added before start(), so the job is the active one soon after the shift starts.
        com.cyridor.dispatch.standin.JobsStandIn.Job job =
                s.jobs.addJob("Main Street 1", 59.33, 18.06, "Station", 59.34, 18.07, "Anna", "+46700000001");
        s.start().shift();
        JobScreens.waitFor(() -> s.app.getJobController().getActiveJob() != null);
        Activity current = JobScreens.open(new Intent(s.app, CurrentJobActivity.class));
        // The edit-destination icon must be showing for a job that is already active.
        assertEquals(android.view.View.VISIBLE, current.findViewById(R.id.cjob_editdest_img).getVisibility());
        current.findViewById(R.id.cjob_editdest_img).performClick();
        Intent pick = Shadows.shadowOf(current).getNextStartedActivity();
        Activity destinations = JobScreens.open(pick);
        android.widget.ListView zones = destinations.findViewById(R.id.act_destselect_lv);
        zones.performItemClick(null, 3, zones.getAdapter().getItemId(3));
        Shadows.shadowOf(current).receiveResult(pick, Shadows.shadowOf(destinations).getResultCode(),
                Shadows.shadowOf(destinations).getResultIntent());
        // The new destination goes to the server as a job update; the first one recorded must name
        // this job.
        JobScreens.waitFor(() -> !s.jobs.jobUpdates().isEmpty());
        com.fasterxml.jackson.databind.JsonNode edited = s.jobs.jobUpdates().get(0);
        assertEquals(job.id, edited.path("id").asLong());
        assertEquals("14, Harbour", edited.path("route").path("to_text").asText());
    }

    @Test
    public void goingAwayShowsTheReturnTimeUntilTheDriverIsBack() throws Exception {
        s = new JobScreens().start().shift();
        Activity current = JobScreens.open(new Intent(s.app, CurrentJobActivity.class));
        // With no job and no away, the empty-task panel is shown.
        assertEquals(android.view.View.VISIBLE, current.findViewById(R.id.active_notasks).getVisibility());
        current.findViewById(R.id.away_button).performClick();
        // Picks the first item of the away dialog.
        org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        JobScreens.waitFor(() -> current.findViewById(R.id.active_awaytask).getVisibility() == android.view.View.VISIBLE);
        // The server has recorded exactly one away.
        assertEquals(1, s.jobs.aways().size());
        assertTrue(((android.widget.TextView) current.findViewById(R.id.away_return_time_text)).getText().length() > 0);
        // Finishing the away brings back the empty-task panel and clears the away on the server.
        current.findViewById(R.id.finished_button).performClick();
        JobScreens.waitFor(() -> current.findViewById(R.id.active_notasks).getVisibility() == android.view.View.VISIBLE);
        JobScreens.waitFor(() -> s.jobs.aways().isEmpty());
    }

    @Test
    public void waitingAtThePickupCountsDownToTheWaitState() throws Exception {
        s = new JobScreens();
        // company flag 8: job states change by themselves; "wait" after 1 s at the pickup
        s.server.companyInfoExtras.put("extflags", 8).put("clr_dist", 0);
        s.server.companyInfoExtras.set("job_auto_state", new com.fasterxml.jackson.databind.ObjectMapper().readTree(
                "{\"states\":{\"wait\":{\"radius\":250,\"tries\":1,\"countdown\":10,\"delay\":1},"
                        + "\"pob\":{\"radius\":350,\"tries\":1,\"countdown\":15,\"delay\":10}}}"));
        com.cyridor.dispatch.standin.JobsStandIn.Job job =
                s.jobs.addJob("Main Street 1", 59.33, 18.06, "Station", 59.34, 18.07, "Anna", "+46700000001");
        s.start().shift();
        JobScreens.waitFor(() -> s.app.getJobController().getActiveJob() != null);
        // A fix at the pickup, within the wait state's 250 radius, starts the countdown after its
        // 1 s delay.
        s.at(59.33, 18.06);
        JobScreens.waitFor(() -> Shadows.shadowOf(s.app).peekNextStartedActivity() != null);
        Intent intent = Shadows.shadowOf(s.app).getNextStartedActivity();
        assertEquals(AutoStateCountdownActivity.class.getName(), intent.getComponent().getClassName());
        Activity countdown = JobScreens.open(intent);
        // The now button skips the 10 s countdown; the test then waits for the server to record
        // the job's state change.
        countdown.findViewById(R.id.auto_state_countdown_now_button).performClick();
        JobScreens.waitFor(() -> s.jobs.job(job.id).state == 2);
    }

    @Test
    public void aCountdownEndingWhileItsScreenIsPausedClosesTheScreen() throws Exception {
        s = new JobScreens();
        s.server.companyInfoExtras.put("extflags", 8).put("clr_dist", 0);
        // The countdown here is 1 instead of 10, so it ends while the screen is paused.
        s.server.companyInfoExtras.set("job_auto_state", new com.fasterxml.jackson.databind.ObjectMapper().readTree(
                "{\"states\":{\"wait\":{\"radius\":250,\"tries\":1,\"countdown\":1,\"delay\":1},"
                        + "\"pob\":{\"radius\":350,\"tries\":1,\"countdown\":15,\"delay\":10}}}"));
        com.cyridor.dispatch.standin.JobsStandIn.Job job =
                s.jobs.addJob("Main Street 1", 59.33, 18.06, "Station", 59.34, 18.07, "Anna", "+46700000001");
        s.start().shift();
        JobScreens.waitFor(() -> s.app.getJobController().getActiveJob() != null);
        s.at(59.33, 18.06);
        JobScreens.waitFor(() -> Shadows.shadowOf(s.app).peekNextStartedActivity() != null);
        // Built with an ActivityController so the test can pause and resume the screen.
        org.robolectric.android.controller.ActivityController<AutoStateCountdownActivity> countdown =
                Robolectric.buildActivity(AutoStateCountdownActivity.class, Shadows.shadowOf(s.app).getNextStartedActivity()).setup();
        // another screen covers the countdown until it is over
        countdown.pause();
        // The state change reaches the server while the screen is paused.
        JobScreens.waitFor(() -> s.jobs.job(job.id).state == 2);
        countdown.resume();
        // On resume, the screen sees that its countdown is over and finishes.
        assertTrue(countdown.get().isFinishing());
    }
}
