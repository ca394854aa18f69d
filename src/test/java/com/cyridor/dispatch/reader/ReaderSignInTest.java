package com.cyridor.dispatch.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.Preference;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.StartApp;
import com.cyridor.dispatch.activity.MainPreferenceActivity;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.dispatch.standin.DispatchServer;
import com.cyridor.dispatch.standin.ReaderSignInStandIn;
import com.torlatro.sdk.core.permission.Prerequisite;
import com.torlatro.sdk.ui.TorlatroActivity;
import com.zalsavel.android.auth.BackendEnvironment;
import com.zalsavel.android.auth.OAuthActivity;
import com.zalsavel.android.auth.TorlatroAuth;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import analytics.ViewIds;
import app.cardreader.ui.AppLinkFragment;
import permissions.requirements.RequirementsViewModel;

/**
 * The card-reader SDK's sign-in from the app's settings (the reader settings' requirement and the account entry): the
 * sign-in page in the browser, the code traded for tokens, the merchant's config; signing out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ReaderSignInTest {
    private DispatchServer server;
    private ReaderSignInStandIn signIn;
    private BackendEnvironment live;

    @After
    public void stopServers() throws Exception {
        // The auth library outlives the test's Application: it is left signed out, on its own backend.
        ReaderTestHost.signOut();
        if (live != null) ReaderTestHost.pointSdkAt(live);
        if (signIn != null) signIn.stop();
        if (server != null) server.stop();
    }

    @Test
    public void readerSettingsSignTheMerchantInOnTheSignInPage() throws Exception {
        server = new DispatchServer().addDriver(StartApp.COMPANY, StartApp.USER, StartApp.PASSWORD, "Demo Driver").start();
        signIn = new ReaderSignInStandIn().addMerchant("cab@example.com", "pin-4711", "Demo Taxi AB");
        Activity activity = StartApp.launch(server);
        StartApp.signIn(activity);
        live = ReaderTestHost.pointSdkAt(signIn);

        ActivityController<TorlatroActivity> sdk =
                Robolectric.buildActivity(TorlatroActivity.class, ReaderTestHost.openReaderSettings(activity)).setup();
        Fragment shown = sdk.get().getSupportFragmentManager().getFragments().get(0);
        RequirementsViewModel requirements = new ViewModelProvider(shown).get(RequirementsViewModel.class);
        View button = shown.requireView().findViewById(ViewIds.viewIdLowerU0);
        waitFor(() -> requirements.getRequirements().getValue() != null && button.getVisibility() == View.VISIBLE);

        // A wrong password is refused on the page: the app stays signed out and offers the sign-in again.
        button.performClick();
        signInOnPage(sdk.get(), "cab@example.com", "wrong");
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        assertFalse(TorlatroAuth.Companion.getInstance().isLoggedIn());

        button.performClick();
        signInOnPage(sdk.get(), "cab@example.com", "pin-4711");
        // Signed in, the screen moves on to the next requirement: the coarse location the driver has not given yet.
        waitFor(() -> requirements.getRequirements().getValue().get(0) instanceof Prerequisite.Permission.Location);
        assertTrue(TorlatroAuth.Companion.getInstance().isLoggedIn());
        assertEquals(1, signIn.signIns());

        assertEquals("Demo Taxi AB",
                ((com.zalsavel.android.core.data.result.Success<com.torlatro.android.entities.UserConfig>)
                        TorlatroAuth.Companion.getInstance().getUserConfig()).getValue().getUserInfo().getPublicName());

        // With location and Bluetooth given, the card-reader feature (set up at the app's start) shows the reader list.
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        Shadows.shadowOf(activity.getSystemService(LocationManager.class)).setLocationEnabled(true);
        requirements.updatePrerequisites();
        waitFor(() -> sdk.get().getSupportFragmentManager().findFragmentById(R.id.torlatro_activity_container) instanceof AppLinkFragment);
        ShadowLooper.idleMainLooper();
        assertTrue(sdk.get().getSupportFragmentManager().findFragmentById(R.id.torlatro_activity_container).isResumed());
    }

    @Test
    public void settingsAccountEntrySignsTheMerchantInAndOut() throws Exception {
        server = new DispatchServer().addDriver(StartApp.COMPANY, StartApp.USER, StartApp.PASSWORD, "Demo Driver").start();
        signIn = new ReaderSignInStandIn().addMerchant("cab@example.com", "pin-4711", "Demo Taxi AB");
        Activity activity = StartApp.launch(server);
        StartApp.signIn(activity);
        live = ReaderTestHost.pointSdkAt(signIn);
        DriverApp app = (DriverApp) activity.getApplication();

        MainPreferenceActivity settings = ReaderTestHost.openSettings(activity);
        Preference account = settings.findPreference(settings.getString(R.string.pref_main_key_torlatro));
        account.getOnPreferenceClickListener().onPreferenceClick(account);
        signInOnPage(settings, "cab@example.com", "pin-4711");
        waitFor(app::isLoggedIn);

        // Tapped again while signed in, the entry signs the merchant out.
        account.getOnPreferenceClickListener().onPreferenceClick(account);
        assertEquals(settings.getString(R.string.torlatro_signedout), account.getSummary().toString());
        waitFor(() -> !app.isLoggedIn());
        assertFalse(TorlatroAuth.Companion.getInstance().isLoggedIn());

        // Tapped again with no browser installed, the sign-in page cannot be opened: the sign-in screen closes.
        Shadows.shadowOf(activity.getApplication()).checkActivities(true);
        account.getOnPreferenceClickListener().onPreferenceClick(account);
        waitFor(() -> Shadows.shadowOf(settings).peekNextStartedActivity() != null);
        ActivityController<OAuthActivity> oauth =
                Robolectric.buildActivity(OAuthActivity.class, Shadows.shadowOf(settings).getNextStartedActivity()).setup();
        assertTrue(oauth.get().isFinishing());
    }

    /** Plays the browser on the sign-in page the app opened from [from] and hands its redirect back to the app. */
    private void signInOnPage(Activity from, String email, String password) throws Exception {
        waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        Intent holder = Shadows.shadowOf(from).getNextStartedActivity();
        ActivityController<OAuthActivity> oauth = Robolectric.buildActivity(OAuthActivity.class, holder).setup();
        Intent browser = Shadows.shadowOf(oauth.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String redirect = signIn.submitSignIn(browser.getData().toString(), email, password);
        oauth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
