package com.cyridor.dispatch.shift;

import static com.cyridor.dispatch.shift.ShiftScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;

import app.jobs.JobController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Starting a shift from the main menu on a vehicle the server offers, and ending it from the menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ShiftTest {
    ShiftScreens s;

    @Before
    public void start() throws Exception {
        s = new ShiftScreens();
    }

    @After
    public void stop() {
        s.server.stop();
    }

    @Test
    public void shiftStartsOnTheChosenVehicleAndEndsFromTheMenu() throws Exception {
        s.signIn();
        JobController controller = ((DriverApp) s.activity.getApplication()).getTariffProvider();

        s.menu(R.string.Start_shift);
        assertEquals("ShiftFragment", s.screen());
        waitFor(() -> s.shows("#12, Taxi 12"));
        s.click("#12, Taxi 12");
        s.activity.findViewById(R.id.fragment_new_shift_button_start_shift).performClick();
        waitFor(() -> controller.getShiftState() == 1);
        assertEquals(12, s.shift.startShifts().get(0).path("vid").asInt());
        waitFor(() -> "MainMenuFragment".equals(s.screen()));

        s.menu(R.string.End_shift);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.yesButton).performClick();
        waitFor(() -> s.server.calls().contains("endshift"));
        assertEquals(2, controller.getShiftState());
        s.idle();
        assertTrue(s.shows(s.activity.getString(R.string.Start_shift)));
    }

    @Test
    public void shiftHistoryOpensAPastShiftWithItsJobsAndSendsTheDriverReport() throws Exception {
        s.signIn();
        s.menu(R.string.Shift_History);
        assertEquals("ShiftHistoryFragment", s.screen());
        waitFor(() -> s.shows("301"));

        s.click("301");
        assertEquals("ShiftDetailFragment", s.screen());
        waitFor(() -> s.shows("#7100"));
        assertTrue(s.shows("Main Street 1"));

        s.activity.onBackPressed();
        s.idle();
        s.activity.findViewById(R.id.fragment_shift_history_button_send_report).performClick();
        s.idle();
        assertEquals("SendDriverReportFragment", s.screen());
        s.activity.findViewById(R.id.fragment_send_driver_report_button_send).performClick();
        waitFor(() -> s.shows(s.activity.getString(R.string.Report_sent)));
        assertEquals(1, s.shift.reports().size());
    }
}
