package com.cyridor.dispatch.pay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import analytics.TorlatroAuth2;
import com.cyridor.dispatch.StartApp;
import com.cyridor.dispatch.standin.DispatchServer;
import com.cyridor.driver.app.DriverApp;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The start sets the card-reader SDK up (DriverApp.initPayments): its sign-in state reaches the app, signed out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class PaymentsSetupTest {
    private DispatchServer server;

    @Before
    public void startApp() throws Exception {
        server = new DispatchServer().addDriver(StartApp.COMPANY, StartApp.USER, StartApp.PASSWORD, "Demo Driver").start();
        StartApp.launch(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void startSetsTheCardReaderSdkUp() {
        DriverApp app = (DriverApp) RuntimeEnvironment.getApplication();
        assertNotNull(TorlatroAuth2.holder.get());
        assertNotNull(app.getAuthState());
        // The auth state exists although StartApp.signIn is never called here, so it must report
        // signed out.
        assertFalse(app.isLoggedIn());
    }
}
