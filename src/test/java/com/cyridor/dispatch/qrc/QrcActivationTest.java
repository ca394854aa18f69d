package com.cyridor.dispatch.qrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.StartApp;
import com.cyridor.dispatch.standin.DispatchServer;
import com.cyridor.dispatch.standin.QrcStandIn;
import com.cyridor.dispatch.standin.ReaderSignInStandIn;
import com.torlatro.sdk.feature.qrc.paypal.PayPalQrcAction;
import com.torlatro.sdk.features.ActionUtils;
import com.torlatro.sdk.ui.TorlatroActivity;
import com.zalsavel.android.auth.BackendEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import res.IdResources;
import resources.QrcStrings;

/**
 * A PayPal wallet's activation through the PayPal activation action: the merchant signs the SDK in, the
 * activation screen finds the wallet not activated, and its retry runs the onboarding at the phone's
 * location, following it on the QR-code service until it is done.
 * The card-reader SDK is set up once per sandbox and keeps its sign-in and readers' state there: the class
 * runs in a sandbox of its own (its own instrumented package), so its app sets the SDK up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", instrumentedPackages = "standin.qrc.activation")
public class QrcActivationTest {
    private DispatchServer server;
    private ReaderSignInStandIn signIn;
    private QrcStandIn qrc;
    private BackendEnvironment live;

    @After
    public void stopServers() throws Exception {
        QrcTestHost.restore(live);
        if (qrc != null) qrc.stop();
        if (signIn != null) signIn.stop();
        if (server != null) server.stop();
    }

    @Test
    public void retryRunsTheOnboardingUntilTheWalletIsActivated() throws Exception {
        server = new DispatchServer().addDriver(StartApp.COMPANY, StartApp.USER, StartApp.PASSWORD, "Demo Driver").start();
        signIn = new ReaderSignInStandIn().addMerchant("cab@example.com", "pin-4711", "Demo Taxi AB");
        qrc = new QrcStandIn().pollsUntilOnboarded(3).start();
        Activity main = StartApp.launch(server);
        StartApp.signIn(main);
        live = QrcTestHost.pointSdkAt(signIn, qrc);
        QrcTestHost.allowNetworkAndLocation(main);

        Intent intent = ActionUtils.show(PayPalQrcAction.Activation.INSTANCE, main);
        FragmentActivity sdk = Robolectric.buildActivity(TorlatroActivity.class, intent).setup().get();
        QrcTestHost.signInFromRequirements(sdk, signIn);

        // Nothing activated yet: the header offers its action, which checks the requirements and retries.
        QrcTestHost.waitFor(() -> sdk.findViewById(IdResources.headerActionButton) != null
                && sdk.findViewById(IdResources.headerActionButton).isShown());
        sdk.findViewById(IdResources.headerActionButton).performClick();

        TextView title = sdk.findViewById(IdResources.headerTitle);
        QrcTestHost.waitFor(() -> sdk.getString(QrcStrings.disabledTitle).contentEquals(title.getText()));
        assertTrue(qrc.calls().contains("POST /paypal/onboarding/onboard/self"));
        assertEquals(3, qrc.calls().stream().filter(c -> c.startsWith("GET /paypal/onboarding/status/")).count());

        // The merchant switches the wallet on with the header's toggle, and off again.
        View toggle = sdk.findViewById(IdResources.headerToggle);
        assertTrue(toggle.isShown());
        toggle.performClick();
        QrcTestHost.waitFor(() -> sdk.getString(QrcStrings.enabledTitle).contentEquals(title.getText()));
        toggle.performClick();
        QrcTestHost.waitFor(() -> sdk.getString(QrcStrings.disabledTitle).contentEquals(title.getText()));
    }
}
