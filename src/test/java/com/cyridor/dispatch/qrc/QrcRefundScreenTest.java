package com.cyridor.dispatch.qrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.StartApp;
import com.cyridor.dispatch.standin.DispatchServer;
import com.cyridor.dispatch.standin.QrcStandIn;
import com.cyridor.dispatch.standin.ReaderSignInStandIn;
import com.torlatro.sdk.feature.qrc.paypal.PayPalQrcAction;
import com.torlatro.sdk.feature.qrc.paypal.ui.refund.PayPalQrcRefundResult;
import com.torlatro.sdk.feature.qrc.ui.refund.AbstractQrcRefundFragment;
import com.torlatro.sdk.features.ActionUtils;
import com.torlatro.sdk.ui.TorlatroActivity;
import com.zalsavel.android.auth.BackendEnvironment;

import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * A QR payment's refund through the PayPal refund action on the SDK's screen: the merchant signs the SDK in on
 * its requirement screen, the screen fetches the payment from the QR-code service, shows its amount, refunds it
 * once confirmed and hands the PayPal refund result back.
 * The card-reader SDK is set up once per sandbox and keeps its sign-in and readers' state there: the class
 * runs in a sandbox of its own (its own instrumented package), so its app sets the SDK up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", instrumentedPackages = "standin.qrc.refund")
public class QrcRefundScreenTest {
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
    public void refundOfAPaymentIsConfirmedThenHandedBack() throws Exception {
        server = new DispatchServer().addDriver(StartApp.COMPANY, StartApp.USER, StartApp.PASSWORD, "Demo Driver").start();
        signIn = new ReaderSignInStandIn().addMerchant("cab@example.com", "pin-4711", "Demo Taxi AB");
        qrc = new QrcStandIn().start();
        qrc.addPayment("R-1", "p-1", 1250L, "GBP");
        Activity main = StartApp.launch(server);
        StartApp.signIn(main);
        live = QrcTestHost.pointSdkAt(signIn, qrc);
        QrcTestHost.allowNetworkAndLocation(main);

        // A full refund (no amount) of payment R-1 under refund reference RF-1.
        Intent intent = ActionUtils.refund(new PayPalQrcAction.Refund(0L, "R-1", "RF-1", UUID.randomUUID()), main);
        FragmentActivity sdk = Robolectric.buildActivity(TorlatroActivity.class, intent).setup().get();
        QrcTestHost.signInFromRequirements(sdk, signIn);

        // A refund asks for the merchant's sign-in once more, as soon as the requirement shows.
        QrcTestHost.playSignInPage(sdk, signIn);

        QrcTestHost.waitForView(sdk, R.id.qrcRefundConfirm);
        TextView amount = sdk.findViewById(R.id.qrcRefundAmount);
        assertTrue(amount.getText().toString().contains("12.50"));

        // The refund screen's view is made anew before the merchant confirms; its view model lives on.
        Fragment refund = refundFragment(sdk.getSupportFragmentManager());
        refund.getParentFragmentManager().beginTransaction().detach(refund).commitNow();
        refund.getParentFragmentManager().beginTransaction().attach(refund).commitNow();
        QrcTestHost.waitForView(sdk, R.id.qrcRefundConfirm).performClick();

        QrcTestHost.waitFor(sdk::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(sdk).getResultCode());
        Object result = Shadows.shadowOf(sdk).getResultIntent().getParcelableExtra("TorlatroSDKActivity::Result");
        assertTrue(result instanceof PayPalQrcRefundResult.Completed);
        assertEquals(1250L, qrc.refunded("p-1"));
        assertEquals(1, qrc.calls().stream().filter("POST /payments/p-1/refund"::equals).count());
    }

    private static Fragment refundFragment(FragmentManager manager) {
        for (Fragment shown : manager.getFragments()) {
            Fragment found = shown instanceof AbstractQrcRefundFragment ? shown : refundFragment(shown.getChildFragmentManager());
            if (found != null) return found;
        }
        return null;
    }
}
