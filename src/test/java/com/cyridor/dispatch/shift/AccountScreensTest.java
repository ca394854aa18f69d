package com.cyridor.dispatch.shift;

import static com.cyridor.dispatch.shift.ShiftScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.standin.JobsStandIn;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.activity.PassengerRatingActivity;
import com.cyridor.driver.app.fragment.PermitFragment;
import com.cyridor.driver.app.fragment.PermitUpdateFragment;
import com.fasterxml.jackson.databind.JsonNode;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The account screens of the main menu against the stand-in: permits, finances, statistics and transactions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AccountScreensTest {
    ShiftScreens s;

    @Before
    public void start() throws Exception {
        // signIn returns the harness itself, so every test here starts already signed in.
        s = new ShiftScreens().signIn();
    }

    @After
    public void stop() {
        // Stops the server this test's harness started, so no server outlives its test.
        s.server.stop();
    }

    @Test
    public void permitsListTheDriversCategoriesAndOpenOne() throws Exception {
        s.menu(R.string.Permits);
        assertEquals("PermitsFragment", s.screen());
        waitFor(() -> s.shows("Taxi licence"));
        // a category for another role is not the driver's
        assertTrue(!s.shows("Dispatch only"));

        s.click("Taxi licence");
        assertEquals("PermitFragment", s.screen());
        // texts() is the assertion message, so a failure prints every text on screen.
        assertTrue(s.texts(), s.shows(s.activity.getString(R.string.Valid_between)));
    }

    @Test
    public void aDownloadedPermitFileIsHandedToTheViewerThroughTheAppsFileProvider() throws Exception {
        s.menu(R.string.Permits);
        waitFor(() -> s.shows("Taxi licence"));
        s.click("Taxi licence");
        // The fragment is taken from the container so openFile can be called directly, skipping
        // the download itself.
        PermitFragment permit = (PermitFragment) ((FragmentActivity) s.activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // the public folders lie under the external storage root, as on a device; the provider's
        // folders, kept once per process, are read again for this test's storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // sCache is private and static, so it is made accessible, read with a null receiver and
        // cleared.
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // An empty file is enough, because only the URI, its authority and its flags are checked.
        new FileOutputStream(new File(downloads, "licence.pdf")).close();
        permit.openFile("licence.pdf");
        // Pops the intent openFile asked to start, which Robolectric recorded instead of
        // launching.
        Intent view = Shadows.shadowOf(s.activity).getNextStartedActivity();
        assertEquals("content", view.getData().getScheme());
        // The provider's authority must equal the package name for the URI to resolve to this
        // app's provider.
        assertEquals(s.activity.getPackageName(), view.getData().getAuthority());
        // Without the read grant, the receiving viewer could not open the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // the update screen opens a downloaded document the same way
        s.activity.findViewById(R.id.fragment_permit_button_update).performClick();
        // Runs the pending main-looper work so the update fragment is in the container before it
        // is looked up.
        s.idle();
        ((PermitUpdateFragment) ((FragmentActivity) s.activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container)).openDownloadedFile("licence.pdf");
        assertEquals("content", Shadows.shadowOf(s.activity).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void financesShowTheBalanceAndItsWarning() throws Exception {
        s.menu(R.string.Finances);
        assertEquals("FinancesFragment", s.screen());
        waitFor(() -> s.server.calls().contains("bank_account"));
        s.idle();
        assertEquals("12.50", ((android.widget.TextView) s.activity.findViewById(R.id.fragment_finances_text_balance)).getText().toString());
        assertEquals("EUR", ((android.widget.TextView) s.activity.findViewById(R.id.fragment_finances_text_currency)).getText().toString());
        assertEquals(View.VISIBLE, s.activity.findViewById(R.id.fragment_finances_low_funds).getVisibility());
    }

    @Test
    public void statisticsLoadTheServersDashboardPage() throws Exception {
        s.menu(R.string.Statistics);
        assertEquals("DashboardFragment", s.screen());
        WebView web = s.activity.findViewById(R.id.act_driver_dashboard_web_view);
        // getLastLoadedUrl stays null until loadUrl runs, so the test waits for the asynchronous
        // load.
        waitFor(() -> Shadows.shadowOf(web).getLastLoadedUrl() != null);
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:" + s.server.port() + "/dashboard/overview?dispatch_origin="));
        assertTrue(url, url.endsWith("otp-4711"));
    }

    @Test
    public void finishedJobsReceiptsAreListedAndViewedUnderTransactions() throws Exception {
        // The first job ends where the second starts (59.34, 18.07), and the fix puts the driver
        // there before the shift starts.
        JobsStandIn.Job first = s.jobs.addJob("Main Street 1", 59.33, 18.06, "Station", 59.34, 18.07, "Anna", "+46700000001");
        JobsStandIn.Job second = s.jobs.addJob("Station", 59.34, 18.07, "Harbour 2", 59.32, 18.05, "Bo", "+46700000002");
        s.fix(59.34, 18.07);
        s.startShift();
        // Completing both jobs is expected to leave two receipts for the transactions list.
        s.complete(first);
        s.complete(second);

        s.menu(R.string.Transactions);
        assertEquals("TransactionsFragment", s.screen());
        RecyclerView rows = s.activity.findViewById(R.id.quebec_srs_transactions_recycler_view);
        // The adapter is filled from the server asynchronously, so the test waits for exactly two
        // items.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // one row under the other, each as high as its content
        assertEquals(2, rows.getChildCount());
        // each row gives its totals their titles
        assertTrue(s.texts(), s.shows(s.activity.getString(R.string.Subtotal)) && s.shows(s.activity.getString(R.string.Total)));
        // A row click opens a list dialog of actions; its first item opens the receipt view.
        rows.getChildAt(0).performClick();
        s.idle();
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        Shadows.shadowOf(actions.getListView()).performItemClick(0);
        s.idle();
        assertEquals("TransactionFragment", s.screen());
        String summary = ((TextView) s.activity.findViewById(R.id.srs_transactions_view_tv)).getText().toString();
        // The summary must be non-empty and must not start with "Error".
        assertTrue(summary, summary.length() > 0 && !summary.startsWith("Error"));
    }

    @Test
    public void aPermitUpdateUploadsItsPhotoTakenThroughTheAppsFileProvider() throws Exception {
        // The camera permission is granted up front so the upload card starts the chooser instead
        // of a permission request.
        Shadows.shadowOf(s.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        s.menu(R.string.Permits);
        waitFor(() -> s.shows("Taxi licence"));
        s.click("Taxi licence");
        s.activity.findViewById(R.id.fragment_permit_button_update).performClick();
        s.idle();
        assertEquals("PermitUpdateFragment", s.screen());

        s.activity.findViewById(R.id.fragment_permit_update_card_view_upload_file).performClick();
        Intent chooser = Shadows.shadowOf(s.activity).getNextStartedActivity();
        // The camera capture is the first of the chooser's initial intents; its EXTRA_OUTPUT is
        // where the photo must be written.
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals(s.activity.getPackageName(), output.getAuthority());

        // the camera writes its photo to the file behind that address
        File[] photos = new File(s.activity.getExternalCacheDir(), "permits").listFiles();
        // Exactly one file is expected: the one created for the capture's output address.
        assertEquals(1, photos.length);
        byte[] photo = new byte[2048];
        // The fixed seed makes the 2048 bytes repeatable; only their count is checked against the
        // uploaded size.
        new Random(5).nextBytes(photo);
        try (FileOutputStream out = new FileOutputStream(photos[0])) {
            out.write(photo);
        }
        // the type a device's MIME map gives the photo's extension
        Shadows.shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpeg", "image/jpeg");
        // RESULT_OK with null data is what a camera returns after writing to EXTRA_OUTPUT, so the
        // fragment reads the file itself.
        Shadows.shadowOf(s.activity).receiveResult(chooser, Activity.RESULT_OK, null);
        s.idle();
        s.activity.findViewById(R.id.fragment_permit_update_card_view_set_expiry_date).performClick();
        s.idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 5 here is June.
        picker.updateDate(2027, 5, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        s.idle();
        s.activity.findViewById(R.id.fragment_permit_update_button_upload).performClick();

        waitFor(() -> s.shift.permitRequests().size() == 1);
        JsonNode document = s.shift.documents().get(0);
        assertEquals(photo.length, document.path("size").asInt());
        assertEquals(photos[0].getName(), document.path("name").asText());
        assertEquals("image/jpeg", document.path("mimetype").asText());
        JsonNode block = s.shift.permitRequests().get(0).path("block");
        // The request's resource_id must equal the uploaded document's _id, which links the permit
        // update to the photo.
        assertEquals(document.path("_id").asText(), block.path("meta").path("resource_id").asText());
        assertEquals(1001, block.path("cat_id").asInt());
    }

    @Test
    public void thePassengerOfAFinishedJobIsRatedAndTheRatingReachesTheServer() throws Exception {
        // Finishing a job through the harness brings up the pending-rating prompt checked below.
        JobsStandIn.Job job = s.finishJob();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(s.activity.getString(R.string._alert_pending_rating_message),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        ((androidx.appcompat.app.AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        s.idle();

        // The recorded rating intent is used to build the activity, and setup runs it through its
        // lifecycle.
        PassengerRatingActivity rating = Robolectric.buildActivity(PassengerRatingActivity.class,
                s.started(PassengerRatingActivity.class)).setup().get();
        assertTrue(ShiftScreens.find(rating.getWindow().getDecorView(), "Anna") != null);
        // Clicking star_3 is expected to send a rating of 4, one more than the view's suffix.
        rating.findViewById(R.id.fragment_passenger_rating_star_3).performClick();
        ((EditText) rating.findViewById(R.id.fragment_passenger_rating_comment)).setText("Friendly");
        rating.findViewById(R.id.fragment_passenger_rating_submit_comment).performClick();

        waitFor(() -> s.shift.ratings().size() == 1);
        JsonNode sent = s.shift.ratings().get(0);
        assertEquals(job.id, sent.path("job_id").asLong());
        assertEquals(4, sent.path("rating").asInt());
        assertEquals("Friendly", sent.path("comment").asText());
        DriverApp app = (DriverApp) s.activity.getApplication();
        // After a submit, the activity must finish and the app's pending-rating list must be
        // empty.
        waitFor(() -> rating.isFinishing() && app.getPendingRatingManager().pendingRatings.isEmpty());
    }

    @Test
    public void aRatingPutOffForLaterIsOfferedAgain() throws Exception {
        s.finishJob();
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) prompt).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral button puts the rating off; advancing the main clock 15 seconds runs the
        // delayed prompt.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        s.idle();

        Dialog again = ShadowDialog.getLatestDialog();
        // The new prompt must be a different dialog, not the dismissed one still held.
        assertNotSame(prompt, again);
        assertEquals(s.activity.getString(R.string._alert_pending_rating_message),
                ((TextView) again.findViewById(android.R.id.message)).getText().toString());
    }
}
