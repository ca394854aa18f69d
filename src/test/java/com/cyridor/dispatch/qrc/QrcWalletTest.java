/*
 * Tests QrcActivationModule and RefundModule under Robolectric. Their HTTP requests go through an
 * OkHttpClient built on the interceptor of a QrcStandIn, which is started before each test and
 * stopped after it. Each test builds a module with that client and drains its Flow into a list
 * with collect. It then checks the last state or event against what QrcStandIn recorded through
 * calls() and refunded(). The user passed to activation is a dynamic proxy that answers only a few
 * UserInfo methods.
 */
package com.cyridor.dispatch.qrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.cyridor.dispatch.standin.QrcStandIn;
import com.torlatro.android.entities.UserInfo;
import com.torlatro.sdk.feature.qrc.model.QrcPaymentType;
import com.torlatro.sdk.feature.qrc.refund.RefundFailureReason;
import com.torlatro.sdk.feature.qrc.refund.RefundModule;
import com.torlatro.sdk.feature.qrc.refund.RefundType;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import persistence.ActivationStorage;
import qrc.activation.QrcActivationModule;
import qrc.activation.QrcActivationModule.ActivationState;
import session.SessionInfo;

/** A wallet's activation and a QR payment's refund against the QR-code service stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QrcWalletTest {
    /**
     * A new instance is set for every test by startService, so recorded calls and payments never
     * carry over between tests.
     */
    private QrcStandIn qrc;
    private OkHttpClient http;

    @Before
    public void startService() throws Exception {
        // The service is started before the client is built, because the client's interceptor
        // comes from it.
        qrc = new QrcStandIn().start();
        http = new OkHttpClient.Builder().addInterceptor(qrc.interceptor()).build();
    }

    @After
    public void stopService() {
        qrc.stop();
    }

    @Test
    public void activationFollowsTheOnboardingUntilItIsDone() throws Exception {
        // Three status polls are set up here, and the assertion below counts exactly three
        // onboarding-status GETs.
        qrc.pollsUntilOnboarded(3);
        ActivationStorage storage = new ActivationStorage(RuntimeEnvironment.getApplication(), "qrc-test");
        storage.saveActivated("org-1", true);
        // The location supplier gives a fixed SessionInfo, which the next test replaces with a
        // null one.
        QrcActivationModule module = new QrcActivationModule(QrcPaymentType.PayPal.INSTANCE, user("org-1"), storage, http,
                () -> new SessionInfo(-0.1, 51.5, 10.0));

        List<ActivationState> states = collect(module.activate());

        assertSame(ActivationState.ActivatingState.INSTANCE, states.get(0));
        ActivationState last = states.get(states.size() - 1);
        assertTrue(((ActivationState.ActivatedState) last).getEnabled());
        assertEquals(3, qrc.calls().stream().filter(c -> c.startsWith("GET /paypal/onboarding/status/")).count());
    }

    @Test
    public void activationWithoutALocationFailsBeforeAnyCall() throws Exception {
        // The supplier returns null, so activation has no location: the test expects it to end in
        // ActivationFailed with no request recorded.
        QrcActivationModule module = new QrcActivationModule(QrcPaymentType.PayPal.INSTANCE, user("org-1"),
                new ActivationStorage(RuntimeEnvironment.getApplication(), "qrc-test"), http, () -> null);

        List<ActivationState> states = collect(module.activate());

        // The last state is matched by its string form.
        assertEquals("ActivationFailed", states.get(states.size() - 1).toString());
        assertTrue(qrc.calls().isEmpty());
    }

    @Test
    public void refundTakesTheRetrievedPaymentAndNoMoreThanIsLeft() throws Exception {
        // Payment "p-1", 1000 in GBP, is registered under the reference "R-1" that refundPayment
        // is given below.
        qrc.addPayment("R-1", "p-1", 1000L, "GBP");
        RefundModule refunds = new RefundModule(http, QrcPaymentType.PayPal.INSTANCE);

        // A partial refund of 600 out of 1000 succeeds and leaves 400 refundable.
        List<RefundModule.RefundEvent> first = collect(refunds.refundPayment(done(), "R-1", "RF-1", new RefundType.Partial(600L)));
        RefundModule.RefundEvent.RefundSucceeded refunded = (RefundModule.RefundEvent.RefundSucceeded) first.get(first.size() - 1);
        assertEquals(600L, refunded.getAmount());
        assertEquals(600L, qrc.refunded("p-1"));

        // With 600 already refunded, a full refund ends in AmountTooHigh, and the refunded total
        // stays at 600.
        List<RefundModule.RefundEvent> second = collect(refunds.refundPayment(done(), "R-1", "RF-2", RefundType.Full.INSTANCE));
        RefundModule.RefundEvent.RefundFailed failed = (RefundModule.RefundEvent.RefundFailed) second.get(second.size() - 1);
        assertSame(RefundFailureReason.AmountTooHigh.INSTANCE, failed.getReason());
        assertEquals(600L, qrc.refunded("p-1"));

        // "R-9" was never added, so the only check is that the flow does not end in success.
        List<RefundModule.RefundEvent> unknown = collect(refunds.refundPayment(done(), "R-9", "RF-3", RefundType.Full.INSTANCE));
        assertFalse(unknown.get(unknown.size() - 1) instanceof RefundModule.RefundEvent.RefundSucceeded);
    }

    /**
     * The deferred is completed before it is returned, so refundPayment receives a confirmation
     * that is already given.
     */
    private static kotlinx.coroutines.CompletableDeferred<kotlin.Unit> done() {
        kotlinx.coroutines.CompletableDeferred<kotlin.Unit> confirmation = CompletableDeferredKt.CompletableDeferred(null);
        confirmation.complete(kotlin.Unit.INSTANCE);
        return confirmation;
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> collect(Flow<? extends T> flow) throws InterruptedException {
        return (List<T>) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> FlowKt.toList(flow, new ArrayList<>(), continuation));
    }

    /**
     * The proxy answers getOrganizationUUID, getFeatures (just "PAYPAL_QRC") and hashCode (1);
     * every other UserInfo method returns null.
     */
    private static UserInfo user(String organisation) {
        return (UserInfo) Proxy.newProxyInstance(UserInfo.class.getClassLoader(), new Class<?>[] {UserInfo.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getOrganizationUUID": return organisation;
                        case "getFeatures": return Collections.singleton("PAYPAL_QRC");
                        case "hashCode": return 1;
                        default: return null;
                    }
                });
    }
}
