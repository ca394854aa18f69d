package com.cyridor.dispatch.qrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.StartApp;
import com.cyridor.dispatch.standin.DispatchServer;
import com.cyridor.dispatch.standin.QrcStandIn;
import com.torlatro.sdk.core.permission.Prerequisite;
import com.torlatro.sdk.feature.qrc.QrcAction;
import com.torlatro.sdk.feature.qrc.model.QrcPaymentType;
import com.torlatro.sdk.feature.qrc.paypal.ui.refund.PayPalQrcRefundResult;
import com.torlatro.sdk.feature.qrc.paypal.ui.refund.PayPalQrcRefundResultMapper;
import com.torlatro.sdk.features.Action;
import com.torlatro.sdk.features.FeatureConf;
import com.torlatro.sdk.ui.TorlatroActivity;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import androidx.fragment.app.FragmentActivity;

import analytics.Auth2;
import app.lifecycle.ServiceRegister;
import kotlin.Unit;
import locator.ServiceKey;
import locator.ServiceLocator;
import nl.QrcFeature;
import okhttp3.OkHttpClient;
import payment.analytics.RefundReporter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * A QR payment's refund on the SDK's screen: the screen fetches the payment from the QR-code service,
 * shows its amount, refunds it once confirmed and hands the PayPal refund result back. The PayPal
 * feature and its actions are not built yet (README), so a feature of this test hosts the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class QrcRefundScreenTest {
    private DispatchServer server;
    private QrcStandIn qrc;

    @After
    public void stopServers() {
        if (qrc != null) qrc.stop();
        if (server != null) server.stop();
    }

    @Test
    public void refundOfAPaymentIsConfirmedThenHandedBack() throws Exception {
        server = new DispatchServer().addDriver(StartApp.COMPANY, StartApp.USER, StartApp.PASSWORD, "Demo Driver").start();
        qrc = new QrcStandIn().start();
        qrc.addPayment("R-1", "p-1", 1250L, "GBP");
        Activity main = StartApp.launch(server);
        StartApp.signIn(main);
        Auth2.HOLDER.get().getConfig$dispatch().registerFeature(new RefundFeature(
                new OkHttpClient.Builder().addInterceptor(qrc.interceptor()).build()));
        ServiceLocator.INSTANCE.register(new ServiceKey<>(RefundReporter.class, "PayPal"),
                (params, key) -> (RefundReporter) Proxy.newProxyInstance(RefundReporter.class.getClassLoader(),
                        new Class<?>[] {RefundReporter.class}, (proxy, method, args) -> null));

        Intent intent = new Intent(main, TorlatroActivity.class).putExtra("TorlatroSDKActivity::Action", refund());
        ActivityController<TorlatroActivity> controller = Robolectric.buildActivity(TorlatroActivity.class, intent).setup();
        FragmentActivity sdk = controller.get();

        View confirm = waitForView(sdk, R.id.qrcRefundConfirm);
        TextView amount = sdk.findViewById(R.id.qrcRefundAmount);
        assertTrue(amount.getText().toString().contains("12.50"));
        confirm.performClick();

        for (int i = 0; i < 1000 && !sdk.isFinishing(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(sdk.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(sdk).getResultCode());
        Object result = Shadows.shadowOf(sdk).getResultIntent().getParcelableExtra("TorlatroSDKActivity::Result");
        assertTrue(result instanceof PayPalQrcRefundResult.Completed);
        assertEquals(1250L, qrc.refunded("p-1"));
    }

    private static View waitForView(FragmentActivity activity, int id) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            View view = activity.findViewById(id);
            if (view != null) return view;
            Thread.sleep(20);
        }
        throw new AssertionError("No view " + activity.getResources().getResourceEntryName(id));
    }

    /** A full refund of payment R-1 under refund reference RF-1, as the SDK's refund action carries it. */
    private static Action refund() {
        UUID id = UUID.randomUUID();
        return (Action) Proxy.newProxyInstance(QrcAction.QrcRefund.class.getClassLoader(),
                new Class<?>[] {QrcAction.QrcRefund.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getFeatureId": return RefundFeature.ID;
                        case "getType": return QrcPaymentType.PayPal.INSTANCE;
                        case "getUuid": return id;
                        case "getRefundReason": return "R-1";
                        case "getPaymentId": return "RF-1";
                        case "getAmount": return 0L;
                        case "describeContents": return 0;
                        case "hashCode": return id.hashCode();
                        case "equals": return proxy == args[0];
                        case "toString": return "Refund(R-1)";
                        default: return null;
                    }
                });
    }

    /** Hosts the SDK's PayPal refund screen and hands it the client to the QR-code service. */
    private static class RefundFeature implements FeatureConf, QrcFeature {
        static final String ID = "QrcRefundTest";
        private final OkHttpClient client;

        RefundFeature(OkHttpClient client) {
            this.client = client;
        }

        @Override public String getID() { return ID; }
        @Override public void setup(ServiceRegister register) { }
        @Override public void start() { }
        @Override public void stop() { }
        @Override public List<Prerequisite> requirements(Action action) { return Collections.emptyList(); }
        @Override public Fragment screen(Action action) { return new PayPalQrcRefundResultMapper(); }
        @Override public boolean isActionValid(Action action) { return true; }
        @Override public OkHttpClient getHttpClient() { return client; }
    }
}
