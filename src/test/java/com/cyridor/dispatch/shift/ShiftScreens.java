package com.cyridor.dispatch.shift;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyridor.common.data.job.fare.Fare;
import com.cyridor.common.data.job.fare.FareComponent;
import com.cyridor.common.data.job.fare.FareReceipt;
import com.cyridor.dispatch.R;
import com.cyridor.dispatch.StartApp;
import com.cyridor.dispatch.standin.DispatchServer;
import com.cyridor.dispatch.standin.JobsStandIn;
import com.cyridor.dispatch.standin.ShiftStandIn;
import com.cyridor.driver.app.DriverApp;

import app.jobs.JobController;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/** What the shift tests share: the started, signed-in app against the stand-ins, and finding views by their text. */
final class ShiftScreens {
    final DispatchServer server;
    final JobsStandIn jobs;
    final ShiftStandIn shift;
    Activity activity;

    ShiftScreens() throws Exception {
        server = new DispatchServer().addDriver(StartApp.COMPANY, StartApp.USER, StartApp.PASSWORD, "Demo Driver").start();
        jobs = new JobsStandIn(server);
        shift = new ShiftStandIn(server);
    }

    /** Starts the app as a phone with background location granted, and signs in to the main menu. */
    ShiftScreens signIn() throws Exception {
        Shadows.shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        activity = StartApp.launch(server);
        if (!StartApp.signIn(activity)) throw new AssertionError("sign-in screen not reached");
        return this;
    }

    /** Clicks the main menu entry with the given title. */
    void menu(int title) throws Exception {
        click(activity.getString(title));
    }

    /** Clicks the clickable view around the text shown on the activity's window. */
    void click(String text) throws InterruptedException {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no view shows " + text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    boolean shows(String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    /** The texts the screen shows, for a failure's message. */
    String texts() {
        StringBuilder out = new StringBuilder();
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append('[').append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The next activity the app started of the given class, passing over others; null if none. */
    Intent started(Class<?> type) {
        ShadowApplication app = Shadows.shadowOf((Application) RuntimeEnvironment.getApplication());
        for (Intent next = app.getNextStartedActivity(); next != null; next = app.getNextStartedActivity()) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) return next;
        }
        return null;
    }

    /** Starts a shift from the main menu on vehicle 11. */
    void startShift() throws Exception {
        menu(R.string.Start_shift);
        waitFor(() -> shows("#11, Taxi 11"));
        click("#11, Taxi 11");
        activity.findViewById(R.id.fragment_new_shift_button_start_shift).performClick();
    }

    /** A job on the route, the shift started at its destination, and the job finished with a fare of 250 EUR. */
    JobsStandIn.Job finishJob() throws Exception {
        JobsStandIn.Job job = jobs.addJob("Main Street 1", 59.33, 18.06, "Station", 59.34, 18.07, "Anna", "+46700000001");
        fix(59.34, 18.07);
        startShift();
        complete(job);
        return job;
    }

    /** The route's current job, this one, finished with a fare of 250 EUR on the started shift. */
    void complete(JobsStandIn.Job job) throws Exception {
        JobController controller = ((DriverApp) activity.getApplication()).getJobController();
        waitFor(() -> controller.getActiveJob() != null && controller.getActiveJob().jobId == job.id);

        FareReceipt receipt = new FareReceipt();
        receipt.job_id = job.id;
        receipt.fare = new Fare();
        receipt.fare.currency = "EUR";
        FareComponent trip = new FareComponent();
        trip.tot = 25000;
        trip.sub = 25000;
        receipt.fare.comps.add(trip);
        controller.completeJob(job.id, 25000, 1, "EUR", 0, "t1", receipt);
        waitFor(() -> jobs.finishedJobs().contains(job.id));
        // the app has taken the server's answer: the job left the route
        waitFor(() -> controller.getActiveJob() == null || controller.getActiveJob().jobId != job.id);
    }

    /** The phone's GPS reports a fix here. */
    void fix(double lat, double lon) {
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        Shadows.shadowOf(locations).simulateLocation(fix);
    }

    String screen() {
        return StartApp.rootScreen(activity);
    }

    void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the condition holds; the app's requests run on other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            // a frame's time passes, so the screens are laid out and drawn
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached");
    }
}
