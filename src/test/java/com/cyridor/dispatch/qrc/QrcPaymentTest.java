package com.cyridor.dispatch.qrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.cyridor.dispatch.StartApp;
import com.cyridor.dispatch.standin.DispatchServer;
import com.cyridor.dispatch.standin.QrcStandIn;
import com.cyridor.dispatch.standin.ReaderSignInStandIn;
import com.torlatro.sdk.feature.qrc.model.QrcCheckout;
import com.torlatro.sdk.feature.qrc.model.QrcPaymentType;
import com.torlatro.sdk.feature.qrc.model.QrcReferencesImpl;
import com.torlatro.sdk.feature.qrc.paypal.PayPalQrcAction;
import com.torlatro.sdk.feature.qrc.paypal.ui.PayPalQrcRetrieveFragment;
import com.torlatro.sdk.feature.qrc.paypal.ui.PayPalQrcRetrieveResult;
import com.torlatro.sdk.feature.qrc.ui.payment.QrcPaymentResult;
import com.torlatro.sdk.features.ActionUtils;
import com.torlatro.sdk.ui.TorlatroActivity;
import com.zalsavel.android.auth.BackendEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import res.IdResources;

/**
 * A QR payment through the PayPal payment action, and a QR transaction's lookup through the PayPal transaction
 * action: the merchant signs the SDK in on its requirement screen, then the SDK works against the QR-code service.
 * The card-reader SDK is set up once per sandbox and keeps its sign-in and readers' state there: the class
 * runs in a sandbox of its own (its own instrumented package), so its app sets the SDK up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", instrumentedPackages = "standin.qrc.payment")
public class QrcPaymentTest {
    private DispatchServer server;
    private ReaderSignInStandIn signIn;
    private QrcStandIn qrc;
    /**
     * The SDK's own environment, saved by pointSdkAt so that teardown can put it back; it stays
     * null if repointing was never reached.
     */
    private BackendEnvironment live;

    @After
    public void stopServers() throws Exception {
        QrcTestHost.restore(live);
        if (qrc != null) qrc.stop();
        if (signIn != null) signIn.stop();
        if (server != null) server.stop();
    }

    @Test
    public void theQrCodeShowsAndThePaymentFollowsTheServersSocket() throws Exception {
        Activity main = start();
        PayPalQrcAction.Payment payment = new PayPalQrcAction.Payment(checkout(1250L), "R-7", QrcPaymentType.PayPal.INSTANCE,
                UUID.randomUUID());
        FragmentActivity sdk = Robolectric.buildActivity(TorlatroActivity.class, ActionUtils.charge(payment, main)).setup().get();
        QrcTestHost.signInFromRequirements(sdk, signIn);

        // The session is open and subscribed to: the QR code is drawn.
        ImageView code = (ImageView) QrcTestHost.waitForView(sdk, IdResources.qrCodeImage);
        // The image view can exist before anything is drawn in it, so the test waits for the
        // drawable itself.
        QrcTestHost.waitFor(() -> code.getDrawable() != null);
        assertTrue(qrc.calls().contains("POST /paypal/payment"));
        assertTrue(qrc.calls().contains("WS SUBSCRIBE"));

        qrc.payerPays();

        QrcTestHost.waitFor(() -> result(sdk) instanceof QrcPaymentResult.Completed);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(sdk).getResultCode());
        assertTrue(qrc.calls().stream().anyMatch(c -> c.startsWith("POST /paypal/payment/") && c.endsWith("/ack")));
    }

    @Test
    public void aSessionThatTimesOutFailsThePaymentAndIsCancelled() throws Exception {
        Activity main = start();
        PayPalQrcAction.Payment payment = new PayPalQrcAction.Payment(checkout(1250L), "R-8", QrcPaymentType.PayPal.INSTANCE,
                UUID.randomUUID());
        FragmentActivity sdk = Robolectric.buildActivity(TorlatroActivity.class, ActionUtils.charge(payment, main)).setup().get();
        QrcTestHost.signInFromRequirements(sdk, signIn);
        // The test waits for the subscription before timing sessions out, so the timeout reaches a
        // session that is already being followed.
        QrcTestHost.waitFor(() -> qrc.calls().contains("WS SUBSCRIBE"));

        qrc.sessionsTimeOut();

        QrcTestHost.waitFor(() -> result(sdk) instanceof QrcPaymentResult.Failed);
        // This is a separate wait because the DELETE that cancels the session may arrive after the
        // failed result has been set.
        QrcTestHost.waitFor(() -> qrc.calls().stream().anyMatch(c -> c.startsWith("DELETE /paypal/payment/")));
    }

    @Test
    public void aTransactionIsLookedUpByItsReference() throws Exception {
        Activity main = start();
        // Seeds a stored payment under reference R-1 for the lookup to find.
        qrc.addPayment("R-1", "p-1", 1250L, "SEK");
        Intent intent = ActionUtils.retrieve(new PayPalQrcAction.Transaction("R-1"), main);
        FragmentActivity sdk = Robolectric.buildActivity(TorlatroActivity.class, intent).setup().get();
        QrcTestHost.signInFromRequirements(sdk, signIn);

        // The lookup finishes the SDK activity by itself, and its result is read once the activity
        // is finishing.
        QrcTestHost.waitFor(sdk::isFinishing);
        assertTrue(result(sdk) instanceof PayPalQrcRetrieveResult.Completed);
        assertTrue(qrc.calls().contains("GET /paypal/payment"));
    }

    @Test
    public void aLookupRestoredWithItsScreenIsRunAgain() throws Exception {
        Activity main = start();
        qrc.addPayment("R-2", "p-2", 1250L, "SEK");
        Intent intent = ActionUtils.retrieve(new PayPalQrcAction.Transaction("R-2"), main);
        // The controller is kept so that the first activity can be taken through saving and
        // destruction step by step.
        ActivityController<TorlatroActivity> first = Robolectric.buildActivity(TorlatroActivity.class, intent).setup();
        QrcTestHost.signInFromRequirements(first.get(), signIn);
        QrcTestHost.waitFor(() -> first.get().getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof PayPalQrcRetrieveFragment));
        Bundle saved = new Bundle();
        first.saveInstanceState(saved).pause().stop().destroy();

        // The second activity is built from the same intent and the saved bundle, and it runs the
        // lookup again to completion without another sign-in.
        FragmentActivity sdk = Robolectric.buildActivity(TorlatroActivity.class, intent).setup(saved).get();

        QrcTestHost.waitFor(sdk::isFinishing);
        assertTrue(result(sdk) instanceof PayPalQrcRetrieveResult.Completed);
    }

    private Activity start() throws Exception {
        server = new DispatchServer().addDriver(StartApp.COMPANY, StartApp.USER, StartApp.PASSWORD, "Demo Driver").start();
        signIn = new ReaderSignInStandIn().addMerchant("cab@example.com", "pin-4711", "Demo Taxi AB")
                .addLimits("PAYPAL_QRC", 100L, 5000000L);
        qrc = new QrcStandIn().start();
        Activity main = StartApp.launch(server);
        StartApp.signIn(main);
        // Repointing runs after the app's own sign-in, and the environment it replaces is kept for
        // teardown.
        live = QrcTestHost.pointSdkAt(signIn, qrc);
        // Only network callbacks registered on the launched app by this point are told of the
        // network.
        QrcTestHost.allowNetworkAndLocation(main);
        return main;
    }

    /**
     * Returns the parcelable the SDK stored under its result key, or null while no result intent
     * is set, so the waits above can poll it.
     */
    private static Object result(FragmentActivity sdk) {
        Intent result = Shadows.shadowOf(sdk).getResultIntent();
        return result == null ? null : result.getParcelableExtra("TorlatroSDKActivity::Result");
    }

    /** A checkout of one amount, with nothing itemised. */
    private static QrcCheckout checkout(long amount) {
        return new QrcCheckout() {
            @Override
            public List<Product> getProducts() {
                return Collections.emptyList();
            }

            @Override
            public List<Discount> getDiscounts() {
                return null;
            }

            @Override
            public ServiceCharge getServiceCharge() {
                return null;
            }

            @Override
            public com.torlatro.sdk.feature.qrc.model.QrcReferences getReferences() {
                return new QrcReferencesImpl(Collections.emptyMap());
            }

            @Override
            public long getAmount() {
                return amount;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
            }
        };
    }
}
