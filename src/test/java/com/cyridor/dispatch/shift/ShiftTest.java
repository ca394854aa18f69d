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
}
