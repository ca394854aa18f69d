package com.cyridor.dispatch.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.StartApp;
import com.cyridor.dispatch.activity.BasicMessagePopupActivity;
import com.cyridor.dispatch.service.SessionService;
import com.cyridor.dispatch.standin.DispatchServer;
import com.cyridor.dispatch.standin.JobsStandIn;
import com.cyridor.dispatch.standin.StartStandIn;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.ServerSettingsStore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.jobs.JobController;
import app.shift.MainMenuFragment;

/** The jobs of the start, from the launcher against the dispatch server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartJobsTest {
    private DispatchServer server;
    private DriverApp app;
    private Activity activity;

    /**
     * Runs before each test, so every test begins on the launcher activity of a freshly launched
     * app.
     */
    @Before
    public void startApp() throws Exception {
        server = new DispatchServer().addDriver(StartApp.COMPANY, StartApp.USER, StartApp.PASSWORD, "Demo Driver").start();
        app = (DriverApp) RuntimeEnvironment.getApplication();
        activity = StartApp.launch(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void frontPageAsksForThePermissionsItLists() {
        // The six permissions the front page is expected to ask for; all are denied first so the
        // app has every one of them left to request.
        String[] listed = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.POST_NOTIFICATIONS};
        shadowOf(app).denyPermissions(listed);
        toFrontPage();
        activity.findViewById(R.id.fragment_front_page_button_sign_in).performClick();
        ShadowLooper.idleMainLooper();

        // the explanation comes first; going on from it requests the permissions
        Intent explanation = shadowOf(activity).getNextStartedActivity();
        // No permission request comes before the explanation popup; the test sees the popup first.
        assertEquals(BasicMessagePopupActivity.class.getName(), explanation.getComponent().getClassName());
        // Answers the popup with RESULT_OK as if the driver went on; only then is the permission
        // request made.
        shadowOf(activity).receiveResult(explanation, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // containsAll rather than equality, so the test still passes if the request also holds
        // other permissions.
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(listed)));

        // Grants in the shadow as well as in the result array, so a later permission check by the
        // app agrees with the results it was handed.
        shadowOf(app).grantPermissions(listed);
        // The results array must have one entry per requested permission, in the same order; here
        // every entry is granted.
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        ShadowLooper.idleMainLooper();
        assertEquals("SignInFragment", StartApp.rootScreen(activity));
    }

    @Test
    public void permissionsDeniedForGoodBlockTheSignIn() {
        // Only RECORD_AUDIO is denied, so the request still lists it and the loop below can refuse
        // just that one.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        toFrontPage();
        activity.findViewById(R.id.fragment_front_page_button_sign_in).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();

        // denied with "don't ask again": the app's settings are the only way on
        int[] results = new int[request.requestedPermissions.length];
        // Builds results in request order: RECORD_AUDIO gets PERMISSION_DENIED, every other
        // permission PERMISSION_GRANTED.
        for (int i = 0; i < results.length; i++) {
            results[i] = Manifest.permission.RECORD_AUDIO.equals(request.requestedPermissions[i])
                    ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        ShadowLooper.idleMainLooper();
        // A single refusal is enough to keep the driver on the front page, with the sign-in button
        // hidden and the blocking notice shown.
        assertEquals("FrontPageFragment", StartApp.rootScreen(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_front_page_blocking_permissions).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_front_page_button_sign_in).getVisibility());
    }

    @Test
    public void emptyCompanyIsRefusedWithTheServersError() throws Exception {
        toFrontPage();
        activity.findViewById(R.id.fragment_front_page_button_sign_in).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.fragment_sign_in_edit_text_company)).setText("");
        ((EditText) activity.findViewById(R.id.fragment_sign_in_edit_text_username)).setText(StartApp.USER);
        ((EditText) activity.findViewById(R.id.fragment_sign_in_edit_text_password)).setText(StartApp.PASSWORD);
        activity.findViewById(R.id.fragment_sign_in_button_sign_in).performClick();

        // Polls for the toast, because the sign-in request finishes on another thread and one
        // looper idle can come too early.
        waitFor(() -> app.getString(R.string.error_wrong_password).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("SignInFragment", StartApp.rootScreen(activity));
        assertTrue(server.sessions().isEmpty());
    }

    @Test
    public void sessionPingsTheServerAndSignOutClosesIt() throws Exception {
        // Records every event code the session manager reports; the test later looks for code 1
        // after sign-in, 15 after the ping and 2 after sign-out.
        List<Integer> events = new ArrayList<>();
        app.getSessionManager().addListener((event, data) -> events.add(event));
        assertTrue(StartApp.signIn(activity));
        DispatchServer.Session session = server.sessions().get(0);
        assertTrue(events.contains(1));

        // the ping runs every five minutes while signed in
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitFor(() -> events.contains(15));
        assertEquals(1, session.pings);

        menuEntry(R.string.Sign_out).performClick();
        ShadowLooper.idleMainLooper();
        // Sign-out asks for confirmation first; the yes button of that dialog is what closes the
        // session.
        ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
        waitFor(() -> !session.open);
        assertTrue(events.contains(2));
        assertEquals("FrontPageFragment", StartApp.rootScreen(activity));
        // the status notification goes with the session
        assertEquals(SessionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void signOutIsRefusedWhileAJobIsActiveWhereTheCompanySaysSo() throws Exception {
        StartStandIn.companySetting(server, "extflags", 131072);
        new JobsStandIn(server).addJob("Main Street 1", 59.33, 18.06, "Station", 59.34, 18.07, "Anna", "+46700000001");
        assertTrue(StartApp.signIn(activity));
        JobController controller = app.getJobController();
        controller.startTripWithInspection(1, 0, null);
        // Sign-out is only tried once the controller reports an active job; trying earlier would
        // not exercise the refusal.
        waitFor(() -> controller.getActiveJob() != null);

        menuEntry(R.string.Sign_out).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string._cannot_signout_while_job_active),
                ((TextView) dialog.findViewById(R.id.titleText)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.yesButton).getVisibility());
        assertTrue(server.sessions().get(0).open);
    }

    @Test
    public void debugDialogRefusesAnAddressWithoutPort() throws Exception {
        toFrontPage();
        activity.findViewById(R.id.fragment_front_page_button_sign_in).performClick();
        ShadowLooper.idleMainLooper();
        // the stand-in's settings are debug ones, so one tap opens the dialog
        activity.findViewById(R.id.debugButton).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText address = dialog.findViewById(R.id.serviceServerAddressEditText);
        address.setText("127.0.0.1");
        // The error is set as the text changes, before confirm is pressed.
        assertNotNull(address.getError());
        dialog.findViewById(R.id.confirmButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(server.port(), app.getServerSettings().service_server.port);
    }

    @Test
    public void debugTapsPointTheAppAtAnotherServer() throws Exception {
        DispatchServer other = new DispatchServer().addDriver(StartApp.COMPANY, StartApp.USER, StartApp.PASSWORD, "Demo Driver").start();
        try {
            // a phone as shipped: the debug menu locked
            app.getServerSettings().debug = false;
            toFrontPage();
            activity.findViewById(R.id.fragment_front_page_button_sign_in).performClick();
            ShadowLooper.idleMainLooper();

            View debug = activity.findViewById(R.id.debugButton);
            debug.performLongClick();
            for (int i = 0; i < 5; i++) {
                debug.performClick();
            }
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.serviceServerAddressEditText)).setText(other.address());
            ((CheckBox) dialog.findViewById(R.id.retainSettingsCheckBox)).setChecked(true);
            dialog.findViewById(R.id.confirmButton).performClick();
            ShadowLooper.idleMainLooper();

            assertEquals(other.port(), ServerSettingsStore.getSettings(app).service_server.port);
            ((EditText) activity.findViewById(R.id.fragment_sign_in_edit_text_company)).setText(StartApp.COMPANY);
            ((EditText) activity.findViewById(R.id.fragment_sign_in_edit_text_username)).setText(StartApp.USER);
            ((EditText) activity.findViewById(R.id.fragment_sign_in_edit_text_password)).setText(StartApp.PASSWORD);
            activity.findViewById(R.id.fragment_sign_in_button_sign_in).performClick();
            waitFor(() -> "MainMenuFragment".equals(StartApp.rootScreen(activity)));
            assertEquals(1, other.sessions().size());
            assertTrue(server.sessions().isEmpty());
        } finally {
            other.stop();
        }
    }

    @Test
    public void menuShowsItsEntriesAndABroadcastWarning() throws Exception {
        assertTrue(StartApp.signIn(activity));
        // The driver's name is awaited because it only appears after the sign-in data has arrived.
        waitFor(() -> findText(menu(), "Demo Driver") != null);
        for (int title : new int[] {R.string.Start_shift, R.string.Shift_History, R.string.Settings, R.string.Sign_out}) {
            assertNotNull(app.getString(title), menuEntry(title));
        }

        app.raiseWarning(MainMenuFragment.WarningReason.WARNING_LOST_GPS);
        ShadowLooper.idleMainLooper();
        // findText only matches shown views, so this proves the warning is visible, not only
        // present in the view tree.
        assertNotNull(findText(menu(), app.getString(R.string.warning_reason_lost_gps)));
    }

    @Test
    public void whatsNewFromTheMenuShowsItsPage() throws Exception {
        assertTrue(StartApp.signIn(activity));
        menuEntry(R.string.Whats_New).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("NewFeaturesFragment", StartApp.rootScreen(activity));
        View pager = activity.findViewById(R.id.fragment_new_features_view_pager);
        assertNotNull(pager.findViewById(R.id.fragment_new_features_text_image_text_view));
    }

    @Test
    public void dismissedWarningStaysAway() throws Exception {
        assertTrue(StartApp.signIn(activity));
        app.raiseWarning(MainMenuFragment.WarningReason.WARNING_LOST_GPS);
        ShadowLooper.idleMainLooper();
        menu().findViewById(R.id.fragment_main_menu_item_warning_dismiss).performClick();
        ShadowLooper.idleMainLooper();
        // Gone right after dismissal; the pause and resume below check that it stays gone.
        assertNull(findText(menu(), app.getString(R.string.warning_reason_lost_gps)));

        // the menu rebuilds its warnings from what was kept when it comes back
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        ShadowLooper.idleMainLooper();
        assertNull(findText(menu(), app.getString(R.string.warning_reason_lost_gps)));
    }

    @Test
    public void statusNotificationComesUpWithTheSessionAndShowsTheDriversState() throws Exception {
        // one service instance, bound and started, as Android runs it
        ServiceController<SessionService> service = Robolectric.buildService(SessionService.class).create();
        // Binding hands back the binder of the same instance that later receives the start
        // command, so bound and started calls reach one service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SessionService.class), service.get().onBind(null));
        JobsStandIn jobs = new JobsStandIn(server);
        JobsStandIn.Job job = jobs.addJob("Main Street 1", 59.33, 18.06, "Station", 59.34, 18.07, "Anna", "+46700000001");
        assertTrue(StartApp.signIn(activity));

        // Robolectric only records started services, so the intent is taken from the queue and
        // delivered by hand below.
        Intent started = startedService(SessionService.class);
        assertNotNull("the session start starts the status service", started);
        service.withIntent(started).startCommand(0, 1);
        // onStartCommand put the service in the foreground with a notification.
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        JobController controller = app.getJobController();
        controller.startTripWithInspection(1, 0, null);
        waitFor(() -> controller.getActiveJob() != null);
        waitFor(() -> statusIcon() == R.drawable.status_icon_busy_color);
        controller.rejectJob(job.id);
        // Rejecting the active job turns the icon back to the free one.
        waitFor(() -> statusIcon() == R.drawable.status_icon_free_color);
    }

    /**
     * Reads the notification posted under id 1; 0 means none has been posted yet, so a waitFor on
     * an icon keeps polling.
     */
    private int statusIcon() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        return notification != null ? notification.getSmallIcon().getResId() : 0;
    }

    /**
     * Drains the started-service queue until an intent for the given class comes up; intents
     * skipped on the way are consumed, and null means none matched.
     */
    private Intent startedService(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // The component is checked for null first, since an intent in the queue need not name
            // a component.
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * The new-features page can come up first after launch; its done button is clicked if present
     * so that every caller continues from the front page.
     */
    private void toFrontPage() {
        View done = activity.findViewById(R.id.fragment_new_features_done_button);
        if (done != null) {
            done.performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals("FrontPageFragment", StartApp.rootScreen(activity));
    }

    /**
     * StartApp.menuEntry is called only for its effect; its returned view is dropped before the
     * list itself is looked up.
     */
    private RecyclerView menu() {
        StartApp.menuEntry(activity, R.string.Sign_out);
        return activity.findViewById(R.id.fragment_main_menu_recycler_view_items);
    }

    private View menuEntry(int title) {
        return StartApp.menuEntry(activity, title);
    }

    /**
     * Depth-first search in child order for the first shown TextView whose text equals the given
     * string; contentEquals compares against any CharSequence, so styled text also matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds; the app's requests run on other threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds, each idling the main looper, checking, then sleeping 50 ms so other
        // threads can progress; that is about ten seconds of sleeping before the AssertionError.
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
