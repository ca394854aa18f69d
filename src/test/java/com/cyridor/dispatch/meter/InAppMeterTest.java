package com.cyridor.dispatch.meter;

import static com.cyridor.dispatch.meter.MeterScreenTest.settle;
import static com.cyridor.dispatch.meter.MeterScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.StartApp;
import com.cyridor.dispatch.standin.DispatchServer;
import com.cyridor.dispatch.standin.JobsStandIn;
import com.cyridor.dispatch.standin.MeterStandIn;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.quanetro.activity.QuanetroActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;

import app.jobs.JobController;

/**
 * The in-app meter of the signed-in app: the shift's tariff is applied to the job on board, and a drive
 * fed through the location manager is charged by it (3.00 for the first km, then 2.00 per km begun).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class InAppMeterTest {
    DispatchServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void gpsDriveIsChargedByTheTariff() throws Exception {
        server = new DispatchServer().addDriver(StartApp.COMPANY, StartApp.USER, StartApp.PASSWORD, "Demo Driver").start();
        JobsStandIn jobs = new JobsStandIn(server);
        new MeterStandIn(server, "in_app_gps");
        Activity activity = StartApp.launch(server);
        StartApp.signIn(activity);
        DriverApp app = (DriverApp) RuntimeEnvironment.getApplication();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The starting fix, at the same coordinates as the pickup address of the job added below.
        fix(locations, 59.3300, 18.0600);

        JobsStandIn.Job job = jobs.addJob("Main Street 1", 59.33, 18.06, "Station", 59.35, 18.06, "Anna", "+46700000001");
        JobController controller = app.getJobController();
        controller.startTripWithInspection(1, 0, null);
        waitFor(() -> controller.getActiveJob() != null);
        controller.setJobStatus(job.id, 3, JobController.MeterStartMode.MANUAL, null);
        waitFor(() -> jobs.job(job.id).state == 3);

        // 2.1 km north in steps of 100 m, one fix every 10 s
        for (int i = 1; i <= 21; i++) {
            // Advancing the clock 10 s per fix gives 100 m per 10 s, about 36 km/h; 0.0009 degrees
            // of latitude is roughly 100 m, so 21 steps reach about 2.1 km.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            fix(locations, 59.3300 + i * 0.0009, 18.0600);
            settle(600);
        }

        Activity screen = Robolectric.buildActivity(QuanetroActivity.class).setup().get();
        // Trace: the first km costs 3.00, the second km begun adds 2.00 for 5.00, and at 2.1 km
        // the third has begun, adding 2.00 for 7.00.
        assertEquals("7.00", ((TextView) screen.findViewById(R.id.activity_quanetro_text_view_fare)).getText().toString());
        assertEquals("2.1", ((TextView) screen.findViewById(R.id.activity_quanetro_text_view_distance)).getText().toString());
        assertEquals("City", ((TextView) screen.findViewById(R.id.activity_quanetro_text_view_tariff_name)).getText().toString());
    }

    /**
     * Builds a GPS fix with 5 m accuracy, with wall time and elapsed-realtime taken from
     * Robolectric's clocks so it follows any looper advance, and hands it to the shadow location
     * manager to deliver to the app's listeners.
     */
    static void fix(LocationManager locations, double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(5);
        fix.setTime(ShadowSystem.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
    }
}
