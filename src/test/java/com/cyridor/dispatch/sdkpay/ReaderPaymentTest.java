package com.cyridor.dispatch.sdkpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.pay.PayHost;
import com.cyridor.dispatch.reader.ReaderTestHost;
import com.cyridor.dispatch.standin.JobsStandIn;
import com.cyridor.dispatch.standin.PayStandIn;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.payment.CashierPaymentActivity;
import com.cyridor.driver.payment.card.CardInHandActivity;
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel;
import com.torlatro.sdk.feature.cardreader.ui.CardReaderAction;
import com.torlatro.sdk.feature.cardreader.ui.CardReaderFeature;
import com.torlatro.sdk.feature.cardreader.ui.payment.CardPaymentResult;
import com.torlatro.sdk.features.ActionUtils;
import com.torlatro.sdk.ui.TorlatroActivity;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.cardreader.ui.PairViewModel;
import app.jobs.JobController;
import app.readers.settings.ReadersSettingsViewModel;
import asn1.CardReaderState;
import cardreader.BatteryState;
import readers.ReaderSession;
import readers.ReadersManager;
import standin.reader.CardReaderStandIn;

/**
 * A reader paired from the card-reader SDK's settings, configured with the payment backend stand-in, and the
 * cashier's card payment taken on it. Each test runs in a sandbox of its own, as the SDK keeps its readers there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ReaderPaymentTest extends SdkPayHost {
    private JobsStandIn jobs;
    private PayStandIn pay;
    private CardReaderStandIn reader;
    /** The paired reader's driver, as the SDK's readers give it (a new one each time its services start), and its state. */
    private cardreader.CommandHandler driver;
    private final AtomicReference<Object> readerState = new AtomicReference<>();
    private final state.observable.Observer<cardreader.ReaderEvent> followed = readerState::set;
    /** The tip the passenger enters on the reader; none unless a test sets one. */
    private long tip;
    private CashierPaymentActivity cashier;
    private ActivityController<CardInHandActivity> card;
    /** The SDK's reader settings the reader was paired from. */
    private ActivityController<TorlatroActivity> settings;
    /** What the SDK's reader settings show. */
    private final AtomicReference<ReadersSettingsViewModel.State> shown = new AtomicReference<>();

    @Override
    protected void beforeLaunch() {
        // The merchant takes card payments ("EMV") within these limits.
        signIn.addLimits("EMV", 100, 5_000_000);
        jobs = new JobsStandIn(server);
        pay = new PayStandIn(server);
        if (tip > 0) backend.tips();
    }

    @After
    public void stopReader() {
        // Pairing puts its crypto provider first in the JVM-wide list; the device keeps its own trust store.
        java.security.Security.removeProvider("SC");
        if (reader != null) reader.stop();
    }

    @Test
    @Config(instrumentedPackages = "standin.sdkpay.battery")
    public void pairedReaderShowsItsBattery() throws Exception {
        startSignedIn();
        reader = ReaderTestHost.v2Reader("C0:FF:EE:00:00:28", "Reader 0028").battery(64, false);
        // With a screen reader on, the paired list announces each reader with its battery in words.
        AccessibilityManager screenReader = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
        Shadows.shadowOf(screenReader).setEnabled(true);
        BatteryState battery = pairConfigured();
        assertEquals(64, ((BatteryState.Discharging) battery).getLevel());
        // The paired list shows the reader's row under its header, laid out on screen with its name and battery icon.
        RecyclerView list = settings.get().findViewById(R.id.recycler_view);
        waitFor(() -> list.getLayoutManager().findViewByPosition(1) != null);
        View row = list.getLayoutManager().findViewByPosition(1);
        assertEquals("Reader 0028", ((TextView) row.findViewById(R.id.reader_name)).getText().toString());
        ImageView batteryIcon = row.findViewById(R.id.reader_connection_icon);
        assertTrue(row.getHeight() > 0 && row.getBottom() <= list.getHeight());
        assertTrue(batteryIcon.getDrawable() != null && batteryIcon.getHeight() > 0);
        assertTrue(Shadows.shadowOf(screenReader).getSentAccessibilityEvents().stream()
                .anyMatch(event -> event.getText().toString().contains("Reader 0028, Connected, Battery level 64%")));
        // Tapped, the row opens the reader's details: each of its six lines lies within the list, on screen.
        row.performClick();
        waitFor(() -> settings.get().findViewById(R.id.readerDetailsList) != null);
        RecyclerView details = settings.get().findViewById(R.id.readerDetailsList);
        waitFor(() -> details.getAdapter().getItemCount() == 6 && !details.isLayoutRequested());
        for (int i = 0; i < 6; i++) {
            View line = details.getLayoutManager().findViewByPosition(i);
            assertTrue("Detail line " + i + " is off screen", line != null && line.getBottom() <= details.getHeight());
        }
    }

    @Test
    @Config(instrumentedPackages = "standin.sdkpay.forget")
    public void pairedReaderSwitchedOffOffersToBeForgotten() throws Exception {
        startSignedIn();
        reader = ReaderTestHost.v2Reader("C0:FF:EE:00:00:34", "Reader 0034");
        pairConfigured();
        leaveSettings();
        // Opened again with the reader switched off, the settings list it; its details show Forget, which asks first.
        ActivityController<TorlatroActivity> again = Robolectric.buildActivity(TorlatroActivity.class,
                ActionUtils.show(CardReaderAction.Settings.INSTANCE, activity)).setup();
        waitFor(() -> again.get().findViewById(R.id.recycler_view) != null
                && ((RecyclerView) again.get().findViewById(R.id.recycler_view)).getLayoutManager().findViewByPosition(1) != null);
        ((RecyclerView) again.get().findViewById(R.id.recycler_view)).getLayoutManager().findViewByPosition(1).performClick();
        waitFor(() -> again.get().findViewById(R.id.forgetReaderButton) != null);
        Button forget = again.get().findViewById(R.id.forgetReaderButton);
        assertEquals(View.VISIBLE, forget.getVisibility());
        forget.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @Config(instrumentedPackages = "standin.sdkpay.sequence")
    public void readerTakesOnePaymentAfterAnother() throws Exception {
        startSignedIn();
        reader = ReaderTestHost.v2Reader("C0:FF:EE:00:00:29", "Reader 0029");
        pairConfigured();
        // A job paid by card; on the next job the card is declined, and paid again it comes 15 s after the
        // reader asked for it, later than the reader link's 10 s message timeout.
        ActivityController<TorlatroActivity> sdk = openPayment();
        insertCard(1, 0);
        paid(sdk, 1);
        backend.decline();
        sdk = openPayment();
        insertCard(2, 0);
        leaveFailure(sdk);
        unpaid(sdk, CardPaymentResult.Failed.class);
        sdk = payAgain();
        insertCard(3, 15_000);
        paid(sdk, 2);
        // The next job's payment is cancelled while the reader waits for the card: the reader shows it, and the
        // card paid again is taken.
        sdk = openPayment();
        cancelWhileTheCardIsAwaited(sdk, 4);
        // Its result step reads as cancelled, not as a failure.
        View step = resultStep(sdk);
        assertEquals("Canceled", ((TextView) step.findViewById(R.id.errorTitle)).getText().toString());
        assertEquals("Payment canceled", ((TextView) step.findViewById(R.id.errorMessage)).getText().toString());
        leaveFailure(sdk);
        unpaid(sdk, CardPaymentResult.Canceled.class);
        assertTrue(reader.received().contains(0x501));
        sdk = payAgain();
        insertCard(5, 0);
        paid(sdk, 3);
    }

    @Test
    @Config(instrumentedPackages = "standin.sdkpay.tipped")
    public void readerLeftInItsSettingsTakesTheNextPayments() throws Exception {
        tip = 200;
        startSignedIn();
        reader = ReaderTestHost.v2Reader("C0:FF:EE:00:00:29", "Reader 0029");
        pairConfigured();
        // The driver leaves the paired list: the SDK's services stop and the reader is disconnected. The payment
        // starts them again, and the reader, reconnected, is configured before the payment starts on it.
        leaveSettings();
        ActivityController<TorlatroActivity> sdk = openPayment();
        // The reader, advertising, is found again; where tips are offered, it asks the passenger for one first.
        ReaderTestHost.waitFor(() -> reader.received().contains(0x409), () -> ReaderTestHost.advertise(reader));
        // The tip step shows its Cancel button on screen.
        waitFor(() -> sdk.get().findViewById(R.id.cancel_button) != null && sdk.get().findViewById(R.id.cancel_button).getHeight() > 0);
        Button cancel = sdk.get().findViewById(R.id.cancel_button);
        assertEquals("Cancel", cancel.getText().toString());
        assertTrue(cancel.getBottom() <= sdk.get().findViewById(R.id.paymentContainer).getHeight());
        enterTip(1);
        insertCard(1, 0);
        paid(sdk, 1);
        // The next job's payment is cancelled while the reader waits for the card; paid again, it is taken.
        ActivityController<TorlatroActivity> next = openPayment();
        enterTip(2);
        cancelWhileTheCardIsAwaited(next, 2);
        assertEquals("Canceled", ((TextView) resultStep(next).findViewById(R.id.errorTitle)).getText().toString());
        leaveFailure(next);
        unpaid(next, CardPaymentResult.Canceled.class);
        next = payAgain();
        enterTip(3);
        insertCard(3, 0);
        paid(next, 2);
    }

    @Test
    @Config(instrumentedPackages = "standin.sdkpay.left")
    public void paymentLeftBeforeAReaderIsThereEndsCancelled() throws Exception {
        startSignedIn();
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ActivityController<TorlatroActivity> sdk = openPayment();
        // No reader is paired yet: the driver leaves the payment screen, then pairs one.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        sdk.get().getOnBackPressedDispatcher().onBackPressed();
        reader = ReaderTestHost.v2Reader("C0:FF:EE:00:00:30", "Reader 0030");
        pairConfigured();
        waitFor(() -> sdk.get().isFinishing());
        Object result = Shadows.shadowOf(sdk.get()).getResultIntent().getParcelableExtra("TorlatroSDKActivity::Result");
        assertTrue(String.valueOf(result), result instanceof CardPaymentResult.Canceled);
        assertFalse(reader.received().contains(0x311));
    }

    @Test
    @Config(instrumentedPackages = "standin.sdkpay.off")
    public void paymentWithTheReaderSwitchedOffIsLeftForTheCashier() throws Exception {
        ActivityController<TorlatroActivity> sdk = promptWithTheReaderOff("C0:FF:EE:00:00:32", "Reader 0032");
        sdk.get().findViewById(R.id.cancelButton).performClick();
        leftUnpaid(sdk);
        // Left off past its connection attempt (about 200 s), the payment is left by Back.
        ActivityController<TorlatroActivity> again = payAgain();
        ShadowLooper.idleMainLooper(210, TimeUnit.SECONDS);
        again.get().getOnBackPressedDispatcher().onBackPressed();
        leftUnpaid(again);
        // Switched on, the reader takes the next card payment.
        ActivityController<TorlatroActivity> paid = payAgain();
        ReaderTestHost.waitFor(() -> inits() == 1, () -> ReaderTestHost.advertise(reader));
        insertCard(1, 0);
        paid(paid, 1);
    }

    @Test
    @Config(instrumentedPackages = "standin.sdkpay.next")
    public void nextWhileNoReaderIsOnlineOpensTheReaderSettings() throws Exception {
        // Next on the step that waits for the switched-off reader opens the paired readers list there.
        ActivityController<TorlatroActivity> sdk = promptWithTheReaderOff("C0:FF:EE:00:00:33", "Reader 0033");
        sdk.get().findViewById(R.id.nextButton).performClick();
        waitFor(() -> sdk.get().findViewById(R.id.recycler_view) != null && sdk.get().findViewById(R.id.recycler_view).getHeight() > 0);
        assertTrue(shown(sdk).allMatch(f -> f instanceof app.cardreader.ui.AppLinkFragment));
    }

    @Test
    @Config(instrumentedPackages = "standin.sdkpay.update")
    public void readerRunsTheUpdateItsConfigurationOffers() throws Exception {
        startSignedIn();
        backend.offerUpdate();
        reader = ReaderTestHost.v2Reader("C0:FF:EE:00:00:31", "Reader 0031");
        pairConfigured();
        // The reader runs the update and restarts with its new software; found again, it is configured anew.
        ReaderTestHost.waitFor(() -> connected(shown.get()) != null
                && "2.5.0.0".equals(connected(shown.get()).getInfo().getSoftware().getSoftwareVersionName()), () -> ReaderTestHost.advertise(reader));
        AtomicReference<Object> event = new AtomicReference<>();
        connected(shown.get()).getSession().getState().observe(event::set);
        waitFor(() -> event.get() instanceof cardreader.state.CardReaderState.StateBase.Ready);
    }

    @Test
    @Config(instrumentedPackages = "standin.sdkpay.cancelled")
    public void paymentCancelledWhileTheReaderRunsItEndsCancelled() throws Exception {
        tip = 200;
        startSignedIn();
        reader = ReaderTestHost.v2Reader("C0:FF:EE:00:00:31", "Reader 0031");
        pairConfigured();
        ActivityController<TorlatroActivity> sdk = openPayment();
        // While the reader asks the passenger for a tip, the driver leaves the payment screen and confirms it.
        waitFor(() -> reader.received().contains(0x409));
        sdk.get().getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        leaveFailure(sdk);
        waitFor(() -> sdk.get().isFinishing());
        Object result = Shadows.shadowOf(sdk.get()).getResultIntent().getParcelableExtra("TorlatroSDKActivity::Result");
        assertTrue(String.valueOf(result), result instanceof CardPaymentResult.Canceled);
        PayHost.deliver(card, Shadows.shadowOf(sdk.get()).getResultCode(), Shadows.shadowOf(sdk.get()).getResultIntent());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(card.get()).getResultCode());
        // The reader shows the payment cancelled once its tip request has timed out, and is ready again.
        waitFor(() -> reader.received().contains(0x501));
        waitFor(() -> readerState.get() instanceof cardreader.state.CardReaderState.StateBase.Ready);
    }

    /** Pairs the reader from the SDK's settings and waits for its configuration; gives the battery the paired list shows. */
    private BatteryState pairConfigured() throws Exception {
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ReaderTestHost.inReach(reader);
        ActivityController<TorlatroActivity> sdk = Robolectric.buildActivity(TorlatroActivity.class,
                ActionUtils.show(CardReaderAction.Settings.INSTANCE, activity)).setup();
        settings = sdk;
        PairViewModel pairing = new ViewModelProvider(sdk.get()).get(PairViewModel.class);
        pairing.getState().observe(shown::set);
        waitFor(() -> shown.get() instanceof ReadersSettingsViewModel.State.SelectModel);
        pairing.dispatch(new ReadersSettingsViewModel.Intent.SelectModel(ReaderModel.MirivoV2));
        ReaderTestHost.waitFor(() -> shown.get() instanceof ReadersSettingsViewModel.State.Scanning
                && !((ReadersSettingsViewModel.State.Scanning) shown.get()).getDevices().isEmpty(), () -> ReaderTestHost.advertise(reader));
        pairing.dispatch(new ReadersSettingsViewModel.Intent.BondDevice(reader.address()));
        ReaderTestHost.waitFor(() -> shown.get() instanceof ReadersSettingsViewModel.State.ConfirmCodeOnReader,
                () -> ReaderTestHost.advertise(reader));
        reader.pressConfirm(true);
        // Configured with the backend, the reader reports the battery its device info gave.
        waitFor(() -> connected(shown.get()) != null && connected(shown.get()).getBatteryState() instanceof BatteryState.Discharging);
        // The reader's driver is followed through the SDK's readers: it is made anew each time the SDK's services start.
        CardReaderFeature.Companion.getReadersState().observe(readers -> {
            if (!(readers instanceof ReadersManager.ManagerState.HasReadersState)) return;
            for (ReaderSession session : ((ReadersManager.ManagerState.HasReadersState) readers).getObservers().values()) {
                if (session.getReader() == driver) continue;
                if (driver != null) driver.getState().removeObserver(followed);
                driver = session.getReader();
                driver.getState().observe(followed);
            }
        });
        return connected(shown.get()).getBatteryState();
    }

    /**
     * A reader paired by taps, the settings left by Back, the reader switched off (it does not advertise): the card
     * payment's step that waits for it shows its Cancel and Next.
     */
    private ActivityController<TorlatroActivity> promptWithTheReaderOff(String address, String name) throws Exception {
        startSignedIn();
        reader = ReaderTestHost.v2Reader(address, name);
        pairConfigured();
        leaveSettings();
        ActivityController<TorlatroActivity> sdk = openPayment();
        waitFor(() -> sdk.get().findViewById(R.id.cancelButton) != null && sdk.get().findViewById(R.id.cancelButton).getHeight() > 0);
        assertTrue(sdk.get().findViewById(R.id.nextButton).getHeight() > 0);
        return sdk;
    }

    /** The driver leaves the paired list by Back: the SDK's services stop and the reader is disconnected. */
    private void leaveSettings() throws InterruptedException {
        settings.get().getOnBackPressedDispatcher().onBackPressed();
        waitFor(() -> settings.get().isFinishing());
        settings.pause().stop().destroy();
    }

    private static CardReaderState.CardReaderUpdating connected(ReadersSettingsViewModel.State state) {
        if (!(state instanceof ReadersSettingsViewModel.State.Readers)) return null;
        for (CardReaderState listed : ((ReadersSettingsViewModel.State.Readers) state).getReaders()) {
            if (listed instanceof CardReaderState.CardReaderUpdating) return (CardReaderState.CardReaderUpdating) listed;
        }
        return null;
    }

    /** The number of payment init commands the reader has been sent. */
    private long inits() {
        return reader.received().stream().filter(code -> code == 0x401).count();
    }

    /** The passenger enters the tip the reader asks for, and the reader goes on to its payment number [payment]. */
    private void enterTip(int payment) throws InterruptedException {
        ReaderTestHost.waitFor(() -> inits() == payment, () -> reader.enterTip(tip));
    }

    /** The passenger inserts the card [after] ms after the reader asked for it in its payment number [payment]. */
    private void insertCard(int payment, long after) throws InterruptedException {
        // The reader waits for the card once it has answered the init, and the app once it has that answer.
        waitFor(() -> inits() == payment && readerState.get() instanceof cardreader.state.CardReaderState.StateBase.TransactionInitialized);
        ShadowLooper.idleMainLooper(after, TimeUnit.MILLISECONDS);
        reader.presentCard();
    }

    /** The driver cancels the payment (the reader's payment number [payment]) on the step that waits for the card. */
    private void cancelWhileTheCardIsAwaited(ActivityController<TorlatroActivity> sdk, int payment) throws InterruptedException {
        waitFor(() -> inits() == payment);
        waitFor(() -> shown(sdk).anyMatch(f -> f instanceof app.cardreader.flow.PaymentReaderFragment));
        shown(sdk).filter(f -> f instanceof app.cardreader.flow.PaymentReaderFragment).findFirst().get()
                .requireView().findViewById(R.id.cancel).performClick();
    }

    /** The steps the SDK's payment screen shows. */
    private static java.util.stream.Stream<androidx.fragment.app.Fragment> shown(ActivityController<TorlatroActivity> sdk) {
        return sdk.get().getSupportFragmentManager().findFragmentById(R.id.torlatro_activity_container)
                .getChildFragmentManager().getFragments().stream();
    }

    /** A failed payment's screen stays until the driver leaves it. */
    private static void leaveFailure(ActivityController<TorlatroActivity> sdk) throws InterruptedException {
        resultStep(sdk);
        sdk.get().getOnBackPressedDispatcher().onBackPressed();
    }

    /** The step a payment that did not complete ends on, once shown. */
    private static View resultStep(ActivityController<TorlatroActivity> sdk) throws InterruptedException {
        waitFor(() -> shown(sdk).anyMatch(f -> f instanceof app.cardreader.flow.PaymentErrorFragment));
        return shown(sdk).filter(f -> f instanceof app.cardreader.flow.PaymentErrorFragment).findFirst().get().requireView();
    }

    /**
     * The SDK's payment screen finished: its result goes back through the card-in-hand screen to the cashier, and the
     * reader is ready for the next payment.
     */
    private Object handBack(ActivityController<TorlatroActivity> sdk) throws InterruptedException {
        waitFor(() -> sdk.get().isFinishing());
        waitFor(() -> readerState.get() instanceof cardreader.state.CardReaderState.StateBase.Ready);
        return toCashier(sdk);
    }

    /** The SDK's payment screen's result goes back through the card-in-hand screen to the cashier. */
    private Object toCashier(ActivityController<TorlatroActivity> sdk) {
        Object result = Shadows.shadowOf(sdk.get()).getResultIntent().getParcelableExtra("TorlatroSDKActivity::Result");
        PayHost.deliver(card, Shadows.shadowOf(sdk.get()).getResultCode(), Shadows.shadowOf(sdk.get()).getResultIntent());
        assertEquals(result instanceof CardPaymentResult.Completed ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                Shadows.shadowOf(card.get()).getResultCode());
        PayHost.returnResult(cashier, card.get());
        return result;
    }

    /** The payment completed: the cashier, confirmed, sends the job's receipt (the [receipts]th) with the card payment. */
    private void paid(ActivityController<TorlatroActivity> sdk, int receipts) throws InterruptedException {
        Object result = handBack(sdk);
        assertTrue(String.valueOf(result), result instanceof CardPaymentResult.Completed);
        PayHost.click(cashier, R.id.act_payment_cashier_button_confirm);
        waitFor(() -> pay.receipts().size() == receipts);
        assertEquals(5, pay.receipts().get(receipts - 1).path("payment").path("comps").path(0).path("type").asInt());
        assertEquals(23400 + tip * 10, pay.receipts().get(receipts - 1).path("payment").path("comps").path(0).path("amount").asLong());
    }

    /** The payment left before a reader took it ended cancelled: the cashier keeps the fare due. */
    private void leftUnpaid(ActivityController<TorlatroActivity> sdk) throws InterruptedException {
        waitFor(() -> sdk.get().isFinishing());
        Object result = toCashier(sdk);
        assertTrue(String.valueOf(result), result instanceof CardPaymentResult.Canceled);
        assertEquals("23.40 kr", ((TextView) cashier.findViewById(R.id.act_payment_cashier_text_view_price)).getText().toString());
    }

    /** The payment ended with a result of [type]: the cashier keeps the fare due. */
    private void unpaid(ActivityController<TorlatroActivity> sdk, Class<?> type) throws InterruptedException {
        Object result = handBack(sdk);
        assertTrue(String.valueOf(result), type.isInstance(result));
        assertEquals("23.40 kr", ((TextView) cashier.findViewById(R.id.act_payment_cashier_text_view_price)).getText().toString());
    }

    /** The cashier's card payment of a 23.40 kr job with the processor TORLATRO: the SDK's payment screen it opens. */
    private ActivityController<TorlatroActivity> openPayment() throws Exception {
        pay.cardProcessor("TORLATRO").currency("SEK");
        JobsStandIn.Job job = jobs.addJob("Main Street 1", 59.33, 18.06, "Station", 59.34, 18.07, "Anna", "+46700000001");
        pay.price(job.id, 23.4, 5);
        job.state = 3;
        DriverApp app = (DriverApp) activity.getApplication();
        JobController controller = app.getJobController();
        controller.startTripWithInspection(1, 0, null);
        waitFor(() -> controller.getActiveJob() != null);
        controller.finishJobPayment(null, job.id, false);
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        while (!CashierPaymentActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = Shadows.shadowOf(app).getNextStartedActivity();
        }
        cashier = Robolectric.buildActivity(CashierPaymentActivity.class, started).setup().get();
        PayHost.click(cashier, R.id.act_payment_cashier_button_commence);
        return cardPayment();
    }

    /** After a card payment that failed, the cashier's card payment again. */
    private ActivityController<TorlatroActivity> payAgain() throws Exception {
        PayHost.click(cashier, R.id.act_payment_cashier_button_add_payment);
        return cardPayment();
    }

    /** The cashier's card payment of the fare due: the SDK's payment screen the card-in-hand screen opens. */
    private ActivityController<TorlatroActivity> cardPayment() throws Exception {
        PayHost.addPayment(cashier, "Card");
        card = PayHost.startedBy(cashier, CardInHandActivity.class);

        Intent charge = Shadows.shadowOf(card.get()).peekNextStartedActivityForResult().intent;
        assertEquals(2340, ((CardReaderAction.Payment) charge.getParcelableExtra("TorlatroSDKActivity::Action")).getAmount());
        return Robolectric.buildActivity(TorlatroActivity.class, charge).setup();
    }
}
