/*
 * Drives the signed-in app through the shift screens against a local dispatch server, with a fresh
 * server for each test. The tests start a shift on a chosen vehicle and end it, browse shift
 * history and send the driver report, and file the vehicle inspection the server can demand before
 * a shift starts, with or without a signature. Each test clicks views by their shown text or id
 * through the shared screens helper and waits on the main looper. It then checks both the screen
 * and the requests the server recorded.
 */
package com.cyridor.dispatch.shift;

import static com.cyridor.dispatch.shift.ShiftScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.inspection.InspectionSignatureActivity;
import com.fasterxml.jackson.databind.JsonNode;

import app.jobs.JobController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Starting a shift from the main menu on a vehicle the server offers, and ending it from the menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ShiftTest {
    /**
     * Rebuilt before each test, so no test sees another test's server, recorded requests or
     * activity.
     */
    ShiftScreens s;

    @Before
    public void start() throws Exception {
        s = new ShiftScreens();
    }

    @After
    public void stop() {
        // Stops the server this test's helper started, so the next test begins with a new one.
        s.server.stop();
    }

    @Test
    public void shiftStartsOnTheChosenVehicleAndEndsFromTheMenu() throws Exception {
        s.signIn();
        JobController controller = ((DriverApp) s.activity.getApplication()).getJobController();

        s.menu(R.string.Start_shift);
        // Checked at once because the menu click already idles the looper, which is enough for the
        // shift fragment to replace the menu.
        assertEquals("ShiftFragment", s.screen());
        // The vehicle list comes from a server request on another thread, so the row is awaited.
        // waitFor gives up after 200 rounds, which is at least 10 seconds of 50 ms sleeps.
        waitFor(() -> s.shows("#12, Taxi 12"));
        s.click("#12, Taxi 12");
        s.activity.findViewById(R.id.fragment_new_shift_button_start_shift).performClick();
        waitFor(() -> controller.getShiftState() == 1);
        // The first start-shift request the server recorded names vehicle 12, the row that was
        // clicked, rather than another vehicle on the list.
        assertEquals(12, s.shift.startShifts().get(0).path("vid").asInt());
        waitFor(() -> "MainMenuFragment".equals(s.screen()));

        s.menu(R.string.End_shift);
        // The end-shift entry asks for confirmation in a dialog, and the latest dialog shown is
        // that one.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.yesButton).performClick();
        // Waits until the server has received the end-shift call. The shift state is then read
        // without further waiting, so it must already be 2.
        waitFor(() -> s.server.calls().contains("endshift"));
        assertEquals(2, controller.getShiftState());
        // Five short looper rounds let the menu redraw before its entries are searched.
        s.idle();
        assertTrue(s.shows(s.activity.getString(R.string.Start_shift)));
    }

    @Test
    public void shiftHistoryOpensAPastShiftWithItsJobsAndSendsTheDriverReport() throws Exception {
        s.signIn();
        s.menu(R.string.Shift_History);
        assertEquals("ShiftHistoryFragment", s.screen());
        // Awaited because the history is loaded from the server; 301 is the text of a past shift's
        // row.
        waitFor(() -> s.shows("301"));

        s.click("301");
        assertEquals("ShiftDetailFragment", s.screen());
        // The shift's details load its jobs separately, so job #7100 is awaited. Once it shows,
        // its pickup address is on screen too.
        waitFor(() -> s.shows("#7100"));
        assertTrue(s.shows("Main Street 1"));

        // Back returns to the history list, whose send-report button is clicked by id after the
        // looper settles.
        s.activity.onBackPressed();
        s.idle();
        s.activity.findViewById(R.id.fragment_shift_history_button_send_report).performClick();
        s.idle();
        assertEquals("SendDriverReportFragment", s.screen());
        s.activity.findViewById(R.id.fragment_send_driver_report_button_send).performClick();
        // Sending goes to the server, so the confirmation text is awaited before the reports are
        // counted.
        waitFor(() -> s.shows(s.activity.getString(R.string.Report_sent)));
        // Exactly one report reached the server for the one click.
        assertEquals(1, s.shift.reports().size());
    }

    @Test
    public void shiftHistoryShowsNoSpinnerOnTheWayBackFromAShift() throws Exception {
        s.signIn();
        s.menu(R.string.Shift_History);
        waitFor(() -> s.shows("301"));
        s.click("301");
        s.activity.onBackPressed();
        s.idle();
        // Checked after a single idle with no waitFor. On return from the shift's details, the
        // history must already show its row with the loading bar gone.
        assertEquals(View.GONE, s.activity.findViewById(R.id.fragment_shift_history_progress_bar_shifts).getVisibility());
        assertTrue(s.shows("301"));
    }

    @Test
    public void aShiftTheServerHoldsForTheInspectionStartsOnceItIsFiledAndListsIt() throws Exception {
        // Set before sign-in so the server demands an inspection when the shift is started.
        s.shift.inspectionRequired = true;
        s.signIn();
        JobController controller = ((DriverApp) s.activity.getApplication()).getJobController();
        s.menu(R.string.Start_shift);
        waitFor(() -> s.shows("#11, Taxi 11"));
        s.click("#11, Taxi 11");
        s.activity.findViewById(R.id.fragment_new_shift_button_start_shift).performClick();
        // Instead of returning to the menu, the start leads to the inspection form, whose items
        // are then awaited.
        waitFor(() -> "InspectionFragment".equals(s.screen()));
        waitFor(() -> s.shows("Lights work"));

        View submit = s.activity.findViewById(R.id.inspection_button_submit);
        assertEquals("Send", ((TextView) submit).getText().toString());
        // Send stays disabled until the form is filled.
        assertFalse(submit.isEnabled());
        fillInspection("48210");
        assertTrue(submit.isEnabled());
        submit.performClick();

        waitFor(() -> controller.getShiftState() == 1);
        // The second recorded start-shift request, index 1, carries the filed inspection; the
        // first is the one sent from the vehicle screen before the form appeared. Items keep the
        // form's order: the ticked box sends the string true and the odometer sends its typed
        // text.
        JsonNode filed = s.shift.startShifts().get(1).path("inspection").path("items");
        assertEquals("true", filed.get(0).path("value").asText());
        assertEquals("48210", filed.get(1).path("value").asText());

        // the shift's inspection, as the server holds it, under the menu's inspection list
        waitFor(() -> "MainMenuFragment".equals(s.screen()));
        s.menu(R.string.Inspection_list);
        assertEquals("InspectionSummaryFragment", s.screen());
        waitFor(() -> s.shows("48210"));
    }

    @Test
    public void anInspectionThatNeedsASignatureIsFiledWithTheUploadedSignature() throws Exception {
        // With a signature demanded too, Send opens the signature pad instead of starting the
        // shift.
        s.shift.inspectionRequired = true;
        s.shift.inspectionSignature = true;
        s.signIn();
        s.menu(R.string.Start_shift);
        waitFor(() -> s.shows("#11, Taxi 11"));
        s.click("#11, Taxi 11");
        s.activity.findViewById(R.id.fragment_new_shift_button_start_shift).performClick();
        waitFor(() -> s.shows("Lights work"));
        fillInspection("48210");
        s.activity.findViewById(R.id.inspection_button_submit).performClick();

        // The pad is the next activity the main activity started, and it is labelled with the
        // check's name.
        Intent signature = Shadows.shadowOf(s.activity).getNextStartedActivity();
        assertEquals(InspectionSignatureActivity.class.getName(), signature.getComponent().getClassName());
        assertEquals("Vehicle check", signature.getStringExtra(InspectionSignatureActivity.EXTRA_LABEL));
        // No inspection is held as current yet; it waits for the signature.
        assertNull(((DriverApp) s.activity.getApplication()).getSessionManager().getCurrentInspection());

        // the driver signs on the pad and is done
        ActivityController<InspectionSignatureActivity> sign = Robolectric.buildActivity(InspectionSignatureActivity.class, signature).setup();
        s.idle();
        View pad = sign.get().findViewById(R.id.signaturePad);
        // One stroke lasting 90 ms: down at (20, 20), two moves, then up at (160, 40), so the pad
        // has ink to save.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 80, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, 160, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 160, 40, 0));
        sign.get().findViewById(R.id.doneButton).performClick();
        // The pad was built on its own, so its result code and intent are handed back to the main
        // activity by hand, under the intent that opened it.
        Shadows.shadowOf(s.activity).receiveResult(signature, Shadows.shadowOf(sign.get()).getResultCode(),
                Shadows.shadowOf(sign.get()).getResultIntent());

        JobController controller = ((DriverApp) s.activity.getApplication()).getJobController();
        waitFor(() -> controller.getShiftState() == 1);
        JsonNode uploaded = s.shift.signatures().get(0);
        // The first uploaded signature has a nonzero image size, and the second start-shift
        // request references it by its document id.
        assertTrue(uploaded.path("png_bytes").asInt() > 0);
        assertEquals(uploaded.path("_id").asText(), s.shift.startShifts().get(1).path("inspection").path("signature").path("doc_id").asText());
    }

    /** Ticks the first row's box and types the odometer into the second row. */
    private void fillInspection(String odometer) {
        // getChildAt counts laid-out rows, so the form's first two items must already be on
        // screen; the callers wait for an item's text first.
        RecyclerView rows = s.activity.findViewById(R.id.inspection_rv_items);
        rows.getChildAt(0).findViewById(R.id.fragment_inspection_item_checkbox_value).performClick();
        ((EditText) rows.getChildAt(1).findViewById(R.id.fragment_inspection_item_et_integer_value)).setText(odometer);
    }
}
