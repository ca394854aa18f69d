package com.cyridor.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import com.cyridor.dispatch.standin.DispatchServer;
import com.cyridor.driver.app.activity.MainActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** A first start shows what's new, then the front page; the started app signs in against the dispatch server stand-in and opens the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class SignInTest {
    private DispatchServer server;
    private Activity activity;

    @Before
    public void startApp() throws Exception {
        server = new DispatchServer().addDriver(StartApp.COMPANY, StartApp.USER, StartApp.PASSWORD, "Demo Driver").start();
        Context context = RuntimeEnvironment.getApplication();
        StartApp.pointAtStandIn(context, server);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a2e71d04b68");
        Shadows.shadowOf((Application) context).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.POST_NOTIFICATIONS);
        StartApp.bindableService(context, "com.cyridor.dispatch.service.SessionService");
        activity = Robolectric.buildActivity(MainActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void firstStartShowsWhatsNewThenTheFrontPage() {
        assertEquals("NewFeaturesFragment", StartApp.rootScreen(activity));
        activity.findViewById(R.id.fragment_new_features_done_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("FrontPageFragment", StartApp.rootScreen(activity));
    }

    @Test
    public void signInOpensMainMenu() throws Exception {
        assertTrue(StartApp.signIn(activity));
        assertEquals("MainMenuFragment", StartApp.rootScreen(activity));
    }

    @Test
    public void wrongPasswordStaysSignedOut() throws Exception {
        server.stop();
        server = new DispatchServer().addDriver(StartApp.COMPANY, StartApp.USER, "other", "Demo Driver").start();
        StartApp.pointAtStandIn(RuntimeEnvironment.getApplication(), server);
        assertTrue(StartApp.signIn(activity));
        assertNotEquals("MainMenuFragment", StartApp.rootScreen(activity));
    }
}
