/*
 * Runs the app's own job controller and offer manager against an in-process dispatch server and a
 * job helper that adds and offers jobs on it. Before each test the server starts with one driver,
 * the app is pointed at it, the device gets an ANDROID_ID, the session service is made bindable,
 * and the driver signs in; after each test the server is stopped. The app does its work on other
 * threads, so every check goes through waitFor, which idles the main looper and polls.
 */
package com.cyridor.dispatch;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.cyridor.dispatch.standin.DispatchServer;
import com.cyridor.dispatch.standin.JobsStandIn;
import com.cyridor.driver.app.DriverApp;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.alarm.AlarmConfigMessage;
import app.alarm.AlarmEnvelope;
import app.alarm.AlarmMessage;
import app.dispatch3.HailedJob;
import app.jobs.JobController;
import app.jobs.JobOfferManager;
import json.JsonObject2;

/**
 * The job state machine against the stand-in dispatch server, through the started app's own managers. A job the
 * server puts on the route becomes the active job once the shift starts, its states reach the
 * server, and an offer the driver accepts joins the route.
 */
@RunWith(RobolectricTestRunner.class)
public class JobFlowTest {
    DispatchServer server;
    JobsStandIn jobs;
    DriverApp app;

    @Before
    public void signInAndStartShift() throws Exception {
        server = new DispatchServer().addDriver("demo", "driver", "secret", "Demo Driver").start();
        jobs = new JobsStandIn(server);
        Context context = RuntimeEnvironment.getApplication();
        // This runs before the service is bound and before sign-in, so the app's requests go to
        // this server.
        StartApp.pointAtStandIn(context, server);
        android.provider.Settings.Secure.putString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5f3c9a2e71d04b68");
        StartApp.bindableService(context, "com.cyridor.dispatch.service.SessionService");
        // The Robolectric application is the app's DriverApp here, which is what makes the cast
        // hold.
        app = (DriverApp) context;
        app.getSessionManager().loginWithCompany("demo", "driver", "secret");
        waitFor(() -> app.getSessionManager().isLoggedIn());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void routeJobIsDrivenThroughItsStatesAndFinished() throws Exception {
        JobsStandIn.Job job = jobs.addJob("Main Street 1", 59.33, 18.06, "Station", 59.34, 18.07, "Anna", "+46700000001");
        JobController controller = app.getJobController();
        // Starting the trip starts the shift, after which the job already on the server is
        // expected to come through as the active job.
        controller.startTripWithInspection(1, 0, null);
        waitFor(() -> controller.getActiveJob() != null);
        HailedJob active = controller.getActiveJob();
        assertEquals(job.id, active.jobId);
        assertEquals("Main Street 1", active.route.fromText);

        // Status 3 is sent to the server, and the wait checks the server's copy of the job, not
        // the app's.
        controller.setJobStatus(job.id, 3, JobController.MeterStartMode.MANUAL, null);
        waitFor(() -> jobs.job(job.id).state == 3);

        // Rejecting is expected to remove the job on the server first and then clear the app's
        // active job.
        controller.rejectJob(job.id);
        waitFor(() -> jobs.job(job.id) == null);
        waitFor(() -> controller.getActiveJob() == null);
    }

    @Test
    public void acceptedOfferJoinsTheRoute() throws Exception {
        JobController controller = app.getJobController();
        controller.startTripWithInspection(1, 0, null);
        waitFor(() -> controller.getShiftState() == 1);
        // The offer expires 60000 ms, one minute, after now; seq identifies its message.
        int seq = jobs.offerJob("Harbour", 59.31, 18.09, "Airport", 59.65, 17.93, "Ben", "+46700000002",
                System.currentTimeMillis() + 60000);
        // what the message queue hands over for that message
        AlarmMessage message = AlarmMessage.fromEnvelope(new AlarmEnvelope(new JsonObject2(jobs.message(seq).toString())));
        JobOfferManager offers = app.getJobOfferManager();
        // applyConfig hands the offer to the manager, after which loadOffers fills received with
        // the offers it knows.
        offers.applyConfig(((AlarmConfigMessage) message).getPayload());
        ArrayList<app.offers2.JobOffer> received = new ArrayList<>();
        offers.loadOffers(received);
        assertEquals(1, received.size());

        // Accepting by the offer's index puts it on the route, and it then becomes the active job.
        offers.acceptOffer(received.get(0).index);
        waitFor(() -> controller.getActiveJob() != null);
        assertEquals("Harbour", controller.getActiveJob().route.fromText);
    }

    /** Runs the main looper until the condition holds; the app's requests run on other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds with a 50 ms sleep each, about ten seconds, before giving up with an
        // AssertionError.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached");
    }
}
