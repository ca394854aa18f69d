package com.cyridor.dispatch.oldsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.StartApp;
import com.cyridor.dispatch.standin.DispatchServer;
import com.cyridor.dispatch.standin.OldSdkStandIn;
import com.cyridor.dispatch.standin.ReaderSignInStandIn;
import com.torlatro.sdk.feature.cardreader.payment.TransactionReference;
import com.torlatro.sdk.feature.cardreader.payment.refunds.CardPaymentPayload;
import com.torlatro.sdk.feature.cardreader.payment.refunds.RefundInfo;
import com.torlatro.sdk.feature.cardreader.ui.refunds.RefundResult;
import com.zalsavel.android.auth.BackendEnvironment;
import com.zalsavel.android.auth.OAuthActivity;
import com.zalsavel.android.auth.TorlatroAuth;
import com.zalsavel.android.auth.model.ServiceUrls;
import com.fasterxml.jackson.databind.JsonNode;
import com.zalsavel.payments.android.analytics.AnalyticsService;
import com.zalsavel.payments.android.ui.payment.CardPaymentActivity;
import com.zalsavel.payments.android.ui.payment.CardPaymentResult;
import androidx.fragment.app.Fragment;
import cardpayment.ProcessingFragment;
import com.zalsavel.payments.android.ui.readers.CardReadersActivity;
import com.zalsavel.payments.android.ui.refunds.RefundsActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import analytics2.EventStorage;
import app.cardreader.ui.PairViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import app.livedata.LiveDataKtKt;
import app.readers.settings.ReadersSettingsViewModel;
import refund.RefundFlow;
import viewmodel.RefundsViewModel;
import analyticscore.AnalyticsComponent;
import app.http.HttpUrl;
import json.JsonObject2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The older SDK's screens, each opened from its intent as its code reads it, in the started and
 * signed-in app, against the card payment backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class OldSdkTest {
    private DispatchServer server;
    private OldSdkStandIn backend;
    private ReaderSignInStandIn signIn;
    /**
     * The SDK environment in place before the first redirection; the analytics test redirects a
     * second time but drops that return value, so this still holds the original.
     */
    private BackendEnvironment live;

    @After
    public void stopServers() throws Exception {
        // The auth library outlives the test's Application: it is left signed out, on its own backend.
        if (TorlatroAuth.Companion.getInstance().isLoggedIn()) TorlatroAuth.Companion.getInstance().logout();
        if (live != null) pointSdkAt(live);
        if (backend != null) backend.stop();
        if (signIn != null) signIn.stop();
        if (server != null) server.stop();
    }

    /**
     * Must run before any SDK screen is built. It starts the three servers, launches and signs in
     * the app, and only then redirects the SDK, sending the CARD_PAYMENT service to the payment
     * backend and every other service to the sign-in server.
     */
    private Activity startApp() throws Exception {
        server = new DispatchServer().addDriver(StartApp.COMPANY, StartApp.USER, StartApp.PASSWORD, "Demo Driver").start();
        backend = new OldSdkStandIn().start();
        // These credentials are the ones signInOnPage submits on success; the refusal test sends a
        // different password and expects it declined.
        signIn = new ReaderSignInStandIn().addMerchant("cab@example.com", "pin-4711", "Demo Taxi AB");
        Activity main = StartApp.launch(server);
        assertTrue(StartApp.signIn(main));
        live = pointSdkAt(signIn, backend, "CARD_PAYMENT");
        return main;
    }

    @Test
    public void refundIsConfirmedVerifiedThenDoneByTheBackend() throws Exception {
        Activity main = startApp();
        // The backend holds 2000 for tx-1; refunding 500 should leave 2000 - 500 = 1500, and the
        // screen shows the 500 as 5.00.
        backend.addPayment("tx-1", 2000L, "VISA");
        CardPaymentPayload payment = new CardPaymentPayload("ref-1", 2000L, "tx-1", true, Currency.getInstance("EUR"),
                new Date(), "VISA", "ref-1", "4242", "CHIP", "VISA CREDIT");
        RefundInfo refund = new RefundInfo.Builder(payment).setAmount(500L)
                .setReference(new TransactionReference.Builder("RF-1").build()).build();
        // The extras are keyed as the screen reads them: the refund request and the receipt number
        // shown in its receipt row.
        Intent intent = new Intent(main, RefundsActivity.class)
                .putExtra("RefundsActivity::Request::CardPayment", refund)
                .putExtra("RefundsActivity::Request::ReceiptNumber", "R-7");
        RefundsActivity screen = Robolectric.buildActivity(RefundsActivity.class, intent).setup().get();

        Button confirm = screen.findViewById(R.id.confirmRefundButton);
        // Waits for the screen to enable confirm before checking what it shows and pressing it.
        waitFor(confirm::isEnabled);
        assertTrue(((TextView) screen.findViewById(R.id.amount)).getText().toString().contains("5.00"));
        TextView receipt = screen.findViewById(R.id.receiptInfoContainer).findViewById(R.id.value);
        assertEquals("R-7", receipt.getText().toString());
        confirm.performClick();

        // Not yet verified for refunds, the user confirms who they are on the verification screen's sign-in page.
        waitFor(() -> Shadows.shadowOf(screen).peekNextStartedActivity() != null);
        Intent verify = Shadows.shadowOf(screen).getNextStartedActivity();
        // The verification screen is a different class with the same simple name, in the SDK's
        // refunds package, so it is named in full.
        assertEquals(com.zalsavel.payments.android.sdk.refunds.RefundsActivity.class.getName(), verify.getComponent().getClassName());
        Activity verification = Robolectric.buildActivity(com.zalsavel.payments.android.sdk.refunds.RefundsActivity.class, verify).setup().get();
        signInOnPage(verification, "cab@example.com", "pin-4711");
        // Verification ends by finishing its own screen; only after that does the refund screen
        // finish with its result.
        waitFor(verification::isFinishing);

        waitFor(screen::isFinishing);
        Intent result = Shadows.shadowOf(screen).getResultIntent();
        assertNotNull(result);
        assertTrue(result.getParcelableExtra("RefundsActivity::Result::Payload") instanceof RefundResult.Completed);
        // The result is read only once the screen finishes; 1500 left shows the 500 reached the
        // backend once.
        assertEquals(1500L, backend.left("tx-1"));

        // The flow then starts another refund: it waits for the user, it is not confirmed by the first one's confirmation.
        RefundsViewModel flow = new ViewModelProvider(screen).get(RefundsViewModel.class);
        // Stopping and restarting the flow with a 300 refund reuses the same view model, so a
        // confirmation carried over from the first refund would appear as a second backend call.
        flow.dispatch(RefundFlow.Action.Stop.INSTANCE);
        flow.dispatch(new RefundFlow.Action.Start(new RefundInfo.Builder(payment).setAmount(300L)
                .setReference(new TransactionReference.Builder("RF-4").build()).build()));
        waitFor(() -> flow.getState().getValue() instanceof RefundFlow.State.Ready);
        // Up to 250 passes of 100 ms looper time wait for a second backend call, ending early if
        // one arrives; the loop counts on the first refund being the only call so far, and the
        // balance check after it shows tx-1 unchanged.
        for (int i = 0; i < 250 && backend.calls().size() == 1; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(1500L, backend.left("tx-1"));
    }

    @Test
    public void refundRefusedOnTheVerificationPageIsNotSent() throws Exception {
        Activity main = startApp();
        // No amount is set on this refund and the wrong password is sent, so the balance stays 900
        // and the backend's call list stays empty.
        backend.addPayment("tx-2", 900L, "MASTERCARD");
        CardPaymentPayload payment = new CardPaymentPayload("ref-2", 900L, "tx-2", true, Currency.getInstance("EUR"),
                new Date(), "MASTERCARD", "ref-2", "5555", "CHIP", "MASTERCARD");
        RefundInfo refund = new RefundInfo.Builder(payment).setReference(new TransactionReference.Builder("RF-2").build()).build();
        RefundsActivity screen = Robolectric.buildActivity(RefundsActivity.class,
                new Intent(main, RefundsActivity.class).putExtra("RefundsActivity::Request::CardPayment", refund)).setup().get();
        Button confirm = screen.findViewById(R.id.confirmRefundButton);
        waitFor(confirm::isEnabled);
        confirm.performClick();

        waitFor(() -> Shadows.shadowOf(screen).peekNextStartedActivity() != null);
        Activity verification = Robolectric.buildActivity(com.zalsavel.payments.android.sdk.refunds.RefundsActivity.class,
                Shadows.shadowOf(screen).getNextStartedActivity()).setup().get();
        signInOnPage(verification, "cab@example.com", "wrong");
        waitFor(verification::isFinishing);

        // Declined, the refund waits for confirmation again and nothing reached the backend.
        waitFor(confirm::isEnabled);
        // Once declined, the refund screen stays open, with confirm enabled again for another
        // attempt.
        assertFalse(screen.isFinishing());
        assertEquals(900L, backend.left("tx-2"));
        assertTrue(backend.calls().isEmpty());
    }

    @Test
    public void readerListStartsThePairingFlowAndBackClosesIt() throws Exception {
        Activity main = startApp();
        ActivityController<CardReadersActivity> readers =
                Robolectric.buildActivity(CardReadersActivity.class, CardReadersActivity.createIntent(main)).setup();
        // The pairing view model comes from the list activity's own store, so it is the one the
        // shown screen uses.
        PairViewModel pairing = new ViewModelProvider(readers.get()).get(PairViewModel.class);
        LiveData<ReadersSettingsViewModel.State> states = LiveDataKtKt.toLiveData(pairing.getState());
        // An empty forever-observer keeps the LiveData active, so its value follows the flow's
        // state during the waits below.
        states.observeForever(state -> { });
        // The list runs the card reader feature's services while shown: the readers come, past Loading.
        waitFor(() -> states.getValue() != null && !(states.getValue() instanceof ReadersSettingsViewModel.State.Initial)
                && !(states.getValue() instanceof ReadersSettingsViewModel.State.Loading));

        // Back is the flow's to decide: from the first screen it ends the flow, which closes the list.
        readers.get().onBackPressed();
        // onBackPressed only asks the flow; the list finishes once the flow has ended, which the
        // wait gives time for.
        waitFor(readers.get()::isFinishing);
        assertTrue(states.getValue() instanceof ReadersSettingsViewModel.State.Invalid);
    }

    @Test
    public void analyticsServiceUploadsTheStoredEventsThenStops() throws Exception {
        startApp();
        // Routes only API to the payment backend, where the events are uploaded; the return value
        // is dropped so live still holds the original environment.
        pointSdkAt(signIn, backend, "API");
        Application app = RuntimeEnvironment.getApplication();
        EventStorage storage = EventStorage.Companion.create(app);
        // Two events are stored under the analytics tag; the backend must receive both, in stored
        // order.
        storage.store(AnalyticsComponent.TAG, new JsonObject2("{\"event\":\"reader_connected\"}"), 100);
        storage.store(AnalyticsComponent.TAG, new JsonObject2("{\"event\":\"payment_done\"}"), 100);

        Intent start = new Intent(app, AnalyticsService.class).putExtra("KEY_EXTRA_INTERVAL_MS", 60_000L);
        // Creating then starting the service runs it as a real start would, with the 60 s interval
        // read from the extra.
        AnalyticsService service = Robolectric.buildService(AnalyticsService.class, start).create().startCommand(0, 1).get();

        // The service stops itself once its upload is done; storage then holds nothing for the
        // tag, and an alarm is set for the next upload.
        waitFor(() -> Shadows.shadowOf(service).isStoppedBySelf());
        List<JsonNode> sent = backend.events(AnalyticsComponent.TAG);
        assertEquals(2, sent.size());
        assertEquals("payment_done", sent.get(1).path("event").asText());
        assertNull(storage.load(AnalyticsComponent.TAG));
        // The next upload is set for the interval the intent carried.
        assertNotNull(Shadows.shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }

    @Test
    public void cardPaymentShowsTheProcessingStepAndReportsCanceledWhenLeftBeforeAReader() throws Exception {
        Activity main = startApp();
        // A 1500 payment with login enabled; the result below reports this request's features as
        // 12.
        Intent intent = new CardPaymentActivity.Builder(main).setAmount(1500L)
                .setReference(new TransactionReference.Builder("CP-1").build()).setEnableLogin(true).build();
        ActivityController<CardPaymentActivity> payment = Robolectric.buildActivity(CardPaymentActivity.class, intent).setup();
        CardPaymentActivity screen = payment.get();

        // The card-reader SDK's payment session starts idle, on the processing step, and waits for its
        // configuration and a reader.
        waitFor(() -> screen.getSupportFragmentManager().findFragmentById(R.id.FRAGMENT_CONTAINER) instanceof ProcessingFragment);
        Fragment step = screen.getSupportFragmentManager().findFragmentById(R.id.FRAGMENT_CONTAINER);
        assertEquals(main.getString(R.string.card_payment_step_processing),
                ((TextView) step.requireView().findViewById(R.id.cardPaymentMessage)).getText().toString());

        // Back before a reader takes the payment changes nothing; leaving reports Canceled with the request.
        screen.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Back leaves the screen open.
        assertFalse(screen.isFinishing());
        // Driving the lifecycle to destroy is what leaves the screen; the result set by then is
        // RESULT_OK with a Canceled payload, not a cancel result code.
        payment.pause().stop().destroy();
        Intent result = Shadows.shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        assertTrue(result.getParcelableExtra("CardPaymentActivity::Result::Payload") instanceof CardPaymentResult.Canceled);
        assertEquals(12L, result.getBundleExtra("CardPaymentActivity::Result::Request").getLong("CardPaymentActivity::Request::Features"));
    }

    @Test
    public void cardPaymentIntentNeedsAnAmountAReferenceAndTheLoginFlag() {
        Application app = RuntimeEnvironment.getApplication();
        TransactionReference reference = new TransactionReference.Builder("CP-2").build();
        // Each of the first three builders leaves out one of amount, reference or the login flag
        // and is rejected. An amount of 0 is accepted once all three are set, and with the extra
        // feature on, the features value is 5.
        assertThrows(IllegalArgumentException.class, () -> new CardPaymentActivity.Builder(app).setReference(reference).setEnableLogin(false).build());
        assertThrows(IllegalArgumentException.class, () -> new CardPaymentActivity.Builder(app).setAmount(0L).setEnableLogin(false).build());
        assertThrows(IllegalArgumentException.class, () -> new CardPaymentActivity.Builder(app).setAmount(0L).setReference(reference).build());
        Intent intent = new CardPaymentActivity.Builder(app).setAmount(0L).setReference(reference).setEnableLogin(false).setExtraFeature(true).build();
        assertEquals(5L, intent.getLongExtra("CardPaymentActivity::Request::Features", 0L));
    }

    /** Plays the browser on the sign-in page the app opened from [from] and hands its redirect back to the app. */
    private void signInOnPage(Activity from, String email, String password) throws Exception {
        // The screen passed as from starts an intent for the OAuth screen; building that screen
        // starts the browser intent whose data is the sign-in page address.
        waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        Intent holder = Shadows.shadowOf(from).getNextStartedActivity();
        ActivityController<OAuthActivity> oauth = Robolectric.buildActivity(OAuthActivity.class, holder).setup();
        Intent browser = Shadows.shadowOf(oauth.get()).getNextStartedActivity();
        String redirect = signIn.submitSignIn(browser.getData().toString(), email, password);
        oauth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));
    }

    /** Lets the looper's clock run while the app's background work answers; fails after about 30 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each of the 250 passes moves the looper clock 100 ms and sleeps 20 ms, so the looper
        // runs at most 25 s; the condition is first checked after one idle, never before.
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("Timed out");
    }

    /**
     * Points the card-reader SDK's backend at the stand-ins, as a debug build's environment would: the
     * services named at the backend's, its sign-in and other services at the sign-in server's.
     * Gives back the environment it replaced.
     */
    private static BackendEnvironment pointSdkAt(ReaderSignInStandIn signIn, OldSdkStandIn backend, String... services) throws Exception {
        BackendEnvironment before = (BackendEnvironment) field(repository(), "environment");
        Map<String, ServiceUrls> urls = new HashMap<>();
        for (Object service : ((Map<?, ?>) field(before, "fallbackUrls")).keySet()) {
            String url = java.util.Arrays.asList(services).contains(service) ? backend.baseUrl() : signIn.baseUrl();
            urls.put((String) service, ServiceUrls.Companion.create(Collections.singletonList(HttpUrl.parse(url))));
        }
        // BackendEnvironment's three-argument constructor is reached by reflection and made
        // accessible; it takes a name, the sign-in base address and the service map.
        Constructor<BackendEnvironment> make = BackendEnvironment.class.getDeclaredConstructor(String.class, String.class, Map.class);
        make.setAccessible(true);
        // Installs the new environment and returns the one it replaced, which startApp keeps in
        // live.
        return pointSdkAt(make.newInstance("standin", signIn.baseUrl(), urls));
    }

    /**
     * Swaps the repository's environment field in place and returns the previous value, so one
     * method both redirects and restores.
     */
    private static BackendEnvironment pointSdkAt(BackendEnvironment backend) throws Exception {
        Object repository = repository();
        Field environment = repository.getClass().getDeclaredField("environment");
        environment.setAccessible(true);
        BackendEnvironment before = (BackendEnvironment) environment.get(repository);
        environment.set(repository, backend);
        return before;
    }

    private static Object repository() throws Exception {
        // The repository sits two fields down from the auth singleton: its services object, then
        // that object's client services repository.
        return field(field(TorlatroAuth.Companion.getInstance(), "services"), "clientServicesRepository");
    }

    private static Object field(Object owner, String name) throws Exception {
        // Looks the field up on the object's own runtime class, so a field declared only on a
        // superclass is not found and raises NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
