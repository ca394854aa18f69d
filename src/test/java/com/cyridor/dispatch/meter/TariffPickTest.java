package com.cyridor.dispatch.meter;

import static com.cyridor.dispatch.meter.MeterScreenTest.find;
import static com.cyridor.dispatch.meter.MeterScreenTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.cyridor.common.quanetro.core.CoreMeterState;
import com.cyridor.dispatch.R;
import com.cyridor.dispatch.StartApp;
import com.cyridor.dispatch.standin.DispatchServer;
import com.cyridor.dispatch.standin.JobsStandIn;
import com.cyridor.dispatch.standin.MeterStandIn;
import com.cyridor.driver.app.DriverApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.jobs.JobController;
import app.payment2.FareView;

/** A job on board with no tariff of its own: the driver picks one from the shift's tariffs and the in-app meter runs by it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class TariffPickTest {
    DispatchServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void pickedTariffStartsTheMeter() throws Exception {
        server = new DispatchServer().addDriver(StartApp.COMPANY, StartApp.USER, StartApp.PASSWORD, "Demo Driver").start();
        JobsStandIn jobs = new JobsStandIn(server);
        new MeterStandIn(server, "in_app_gps").forceTariff(false);
        Activity activity = StartApp.launch(server);
        StartApp.signIn(activity);
        DriverApp app = (DriverApp) RuntimeEnvironment.getApplication();
        JobsStandIn.Job job = jobs.addJob("Main Street 1", 59.33, 18.06, "Station", 59.35, 18.06, "Anna", "+46700000001");
        JobController controller = app.getJobController();
        controller.startTripWithInspection(1, 0, null);
        waitFor(() -> controller.getActiveJob() != null);

        controller.setJobStatus(job.id, 3, JobController.MeterStartMode.MANUAL, null);
        // The status change is expected to show a dialog rather than start the meter at once; the
        // wait polls until the latest dialog is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        // find returns the TextView carrying the tariff's name; the loop walks up to its first
        // clickable ancestor, the row that takes the click.
        View city = find(root, "City");
        while (!city.isClickable()) city = (View) city.getParent();
        city.performClick();
        // OK confirms the picked tariff; idling the main looper lets the choice take effect before
        // the checks.
        root.findViewById(R.id.okButton).performClick();
        ShadowLooper.idleMainLooper();

        // The expected 3000 is the tariff's 3.00 drop, on the scale getRoundedTotalFare uses.
        FareView fare = app.getDriverStateHub().getActiveView();
        assertEquals(job.id, fare.getTripId());
        assertEquals("City", fare.getTariffName());
        assertEquals(CoreMeterState.Mode.run, fare.getMode());
        // the drop is charged as the meter starts
        waitFor(() -> fare.getRoundedTotalFare() == 3000);
    }
}
