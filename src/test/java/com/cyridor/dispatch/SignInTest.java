/*
 * Launches the app against a freshly started dispatch server with one driver account, then checks
 * which fragment fills the main container. The new-features screen shows first, its Done button
 * leads to the front page, signing in opens the main menu, and a server that holds a different
 * password keeps the main menu away. The server is stopped after each test.
 */
package com.cyridor.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.cyridor.dispatch.standin.DispatchServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        activity = StartApp.launch(server);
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
        // The new server knows the same user with a different password, and the app is pointed at
        // it, so the PASSWORD that signIn types no longer matches.
        server = new DispatchServer().addDriver(StartApp.COMPANY, StartApp.USER, "other", "Demo Driver").start();
        StartApp.pointAtStandIn(RuntimeEnvironment.getApplication(), server);
        // signIn returns true once the form has been sent; its wait runs out without reaching the
        // main menu, and the check below confirms that.
        assertTrue(StartApp.signIn(activity));
        assertNotEquals("MainMenuFragment", StartApp.rootScreen(activity));
    }
}
