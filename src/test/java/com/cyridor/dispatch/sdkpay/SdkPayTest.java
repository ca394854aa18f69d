package com.cyridor.dispatch.sdkpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.cyridor.dispatch.R;
import com.torlatro.sdk.feature.cardreader.payment.TransactionReference;
import com.torlatro.sdk.feature.cardreader.payment.refunds.CardPaymentPayload;
import com.torlatro.sdk.feature.cardreader.payment.refunds.RefundsManager;
import com.torlatro.sdk.feature.cardreader.payment.refunds.RetrieveCardPaymentFailureReason;
import com.torlatro.sdk.feature.cardreader.ui.CardReaderAction;
import com.torlatro.sdk.feature.cardreader.ui.CardReaderFeature;
import com.torlatro.sdk.feature.cardreader.ui.payment.CardPaymentFragment;
import com.torlatro.sdk.feature.cardreader.ui.payment.PaymentViewModel;
import com.torlatro.sdk.feature.cardreader.payment.PaymentFeature;
import com.torlatro.sdk.feature.cardreader.payment.Transaction;
import androidx.lifecycle.ViewModelProvider;
import payment.reader.ConnectReader;
import com.torlatro.sdk.feature.cardreader.ui.RetrieveResult;
import com.torlatro.sdk.feature.cardreader.ui.refunds.RefundFragment;
import com.torlatro.sdk.features.ActionUtils;
import com.torlatro.sdk.ui.TorlatroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.payment.config.PaymentConfig;
import app.payment.config.TippingStore;
import app.tipping3.TippingSettingsViewModel;
import cardreader.ui.impl.CardReaderIdentifiers;
import cardreader.ui.impl.IdResources;
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel;
import com.zalsavel.ui.components.selectcontrol.RadiobuttonComponent;
import com.zalsavel.ui.components.selectcontrol.SwitchComponent;
import com.zalsavel.ui.components.textfield.OttoTextField;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import locator.ServiceKey;
import locator.ServiceLocator;

/**
 * The card-reader SDK's jobs without a reader, each started by its action on the SDK's activity against the
 * payment backend stand-in.
 * The card-reader SDK is set up once per sandbox and keeps its sign-in and readers' state there: the class
 * runs in a sandbox of its own (its own instrumented package), so its app sets the SDK up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", instrumentedPackages = "standin.sdkpay")
public class SdkPayTest extends SdkPayHost {

    /** The refund action: the SDK checks its requirements, looks the payment up, shows it and refunds it once confirmed. */
    @Test
    public void refundActionRefundsThePaymentAtTheBackend() throws Exception {
        startSignedIn();
        com.cyridor.dispatch.standin.SdkPayStandIn.CardPayment paid = backend.addCardPayment("trip-4711", 12500, "VISA", "4242");

        Intent intent = ActionUtils.refund(new CardReaderAction.Refund(new TransactionReference.Builder("refund-1").build(),
                5000, "trip-4711", "R-77", null), activity);
        ActivityController<TorlatroActivity> sdk = Robolectric.buildActivity(TorlatroActivity.class, intent).setup();
        // A refund needs the refund scopes, which the merchant's sign-in did not grant: the SDK asks for them on the page.
        signInOnPage(sdk.get(), "cab@example.com", "pin-4711");
        waitFor(() -> sdk.get().getSupportFragmentManager().findFragmentById(R.id.torlatro_activity_container) instanceof RefundFragment);
        Button confirm = sdk.get().findViewById(IdResources.confirm_refund_button);
        waitFor(confirm::isEnabled);

        confirm.performClick();
        waitFor(() -> sdk.get().isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(sdk.get()).getResultCode());
        assertEquals(1, backend.refunds().size());
        assertEquals(paid.uuid, backend.refunds().get(0).path("CARD_PAYMENT_UUID").asText());
        assertEquals(5000, backend.refunds().get(0).path("REFUND_AMOUNT").asLong());
        assertTrue(Shadows.shadowOf(sdk.get()).getResultIntent().getParcelableExtra("TorlatroSDKActivity::Result")
                .getClass().getSimpleName().equals("Completed"));
    }

    /** The transaction action: no screen of its own; the card payment made under the reference comes back as the result. */
    @Test
    public void transactionActionLooksThePaymentUp() throws Exception {
        startSignedIn();
        com.cyridor.dispatch.standin.SdkPayStandIn.CardPayment paid = backend.addCardPayment("trip-4711", 12500, "VISA", "4242");

        ActivityController<TorlatroActivity> sdk = Robolectric.buildActivity(TorlatroActivity.class,
                ActionUtils.retrieve(new CardReaderAction.Transaction("trip-4711"), activity)).setup();
        waitFor(() -> sdk.get().isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(sdk.get()).getResultCode());
        RetrieveResult.Completed found = (RetrieveResult.Completed) Shadows.shadowOf(sdk.get()).getResultIntent()
                .getParcelableExtra("TorlatroSDKActivity::Result");
        assertEquals(12500, found.getPayload().getAmount());
        assertEquals(paid.uuid, found.getPayload().getTransactionId());
        assertEquals("4242", found.getPayload().getCardLastDigits());

        // A reference the backend made no payment under fails the lookup.
        ActivityController<TorlatroActivity> unknown = Robolectric.buildActivity(TorlatroActivity.class,
                ActionUtils.retrieve(new CardReaderAction.Transaction("trip-0000"), activity)).setup();
        waitFor(() -> unknown.get().isFinishing());
        assertTrue(Shadows.shadowOf(unknown.get()).getResultIntent().getParcelableExtra("TorlatroSDKActivity::Result")
                instanceof RetrieveResult.Failed);
    }

    /**
     * The tipping settings action: the third reader model's settings, loaded from the backend, turn tipping on, and
     * the first predefined percentage is edited in the options' sheet and saved.
     */
    @Test
    public void tippingSettingsTurnTippingOn() throws Exception {
        startSignedIn();
        AtomicReference<TippingStore.State> store = new AtomicReference<>();
        ServiceLocator.INSTANCE.resolve(new ServiceKey<>(TippingStore.class, null), null).getState().observe(store::set);
        waitFor(() -> v3Tipping(store.get()) != null);
        assertFalse(v3Tipping(store.get()).isEnabled());
        // The backend's currency has two decimals (exponent "02"), so tips may be in cents.
        assertTrue(v3Tipping(store.get()).getAllowCents());

        ActivityController<TorlatroActivity> sdk = Robolectric.buildActivity(TorlatroActivity.class,
                ActionUtils.show(new CardReaderAction.TippingSettings(), activity)).setup();
        waitFor(() -> sdk.get().findViewById(CardReaderIdentifiers.acceptText) != null
                && sdk.get().findViewById(CardReaderIdentifiers.accept).isEnabled());
        sdk.get().findViewById(CardReaderIdentifiers.acceptText).performClick();
        waitFor(() -> v3Tipping(store.get()).isEnabled());
        SwitchComponent accept = sdk.get().findViewById(CardReaderIdentifiers.accept);
        assertTrue(accept.isChecked());
        assertEquals(View.VISIBLE, accept.getIndicatorView().getVisibility());
        assertTrue(sdk.get().findViewById(CardReaderIdentifiers.acceptText).getWidth() > 0);

        // The percentage style's options, then their edit sheet: the first option becomes 8.
        sdk.get().findViewById(CardReaderIdentifiers.predefinedTipNavView).performClick();
        waitFor(() -> sdk.get().findViewById(R.id.v3tipping_predefined_options_done) != null);
        sdk.get().findViewById(R.id.v3tipping_predefined_options_done).performClick();
        Fragment options = sdk.get().getSupportFragmentManager().findFragmentById(R.id.torlatro_activity_container)
                .getChildFragmentManager().findFragmentById(IdResources.tipping_settings_container);
        waitFor(() -> options.getChildFragmentManager().findFragmentByTag("V3TippingSettingsModalFragment") != null);
        View sheet = options.getChildFragmentManager().findFragmentByTag("V3TippingSettingsModalFragment").requireView();
        ShadowLooper.idleMainLooper();
        ((OttoTextField) sheet.findViewById(IdResources.tipping_modal_option_1)).getEditText().requestFocus();
        ShadowLooper.idleMainLooper();
        View keypad = sheet.findViewById(IdResources.tipping_modal_keypad);
        assertTrue(keypad.getHeight() > 0);
        keypad.findViewById(R.id.addKey).performClick();
        keypad.findViewById(R.id.eightKey).performClick();
        sheet.findViewById(IdResources.tipping_modal_confirm).performClick();
        waitFor(() -> java.util.Arrays.asList(8, 10, 15).equals(v3Tipping(store.get()).getCustomPercentages()));
    }

    /** The merchant offers tipping on the second reader model too: the SDK keeps the config it loaded for the class's tests. */
    @Override
    protected void beforeLaunch() {
        backend.tips();
    }

    /** The second reader model's tipping settings: after several states, one tap on a style dispatches it once. */
    @Test
    public void tippingStyleTapAfterSeveralStatesDispatchesOnce() throws Exception {
        startSignedIn();
        AtomicReference<TippingStore.State> store = new AtomicReference<>();
        ServiceLocator.INSTANCE.resolve(new ServiceKey<>(TippingStore.class, null), null).getState().observe(store::set);
        waitFor(() -> store.get() instanceof TippingStore.State.HasConfigurationState);
        ActivityController<TorlatroActivity> sdk = Robolectric.buildActivity(TorlatroActivity.class,
                ActionUtils.show(new CardReaderAction.TippingSettings(ReaderModel.MirivoV2, null, null), activity)).setup();
        TippingSettingsViewModel model = new ViewModelProvider(sdk.get()).get(TippingSettingsViewModel.class);
        waitFor(() -> model.getViewState().getValue() instanceof TippingSettingsViewModel.State.Available);
        sdk.get().findViewById(IdResources.tipping_switch).performClick();
        ShadowLooper.idleMainLooper();

        AtomicInteger states = new AtomicInteger();
        model.getViewState().observeForever(state -> states.incrementAndGet());
        states.set(0);
        RadiobuttonComponent amount = sdk.get().findViewById(IdResources.tipping_style_amount);
        RadiobuttonComponent percentage = sdk.get().findViewById(IdResources.tipping_style_percentage);
        (amount.isChecked() ? percentage : amount).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, states.get());
    }

    /** The no-UI facade: the same payments, refunds and readers the SDK's screens use, asked without a screen. */
    @Test
    public void facadeLooksThePaymentUpWithoutAScreen() throws Exception {
        startSignedIn();
        backend.addCardPayment("trip-4711", 12500, "VISA", "4242");
        CardReaderFeature.CardReaderPaymentsFeature payments = CardReaderFeature.Companion.getPayments();
        AtomicReference<Object> answer = new AtomicReference<>();
        RefundsManager.Callback<CardPaymentPayload, RetrieveCardPaymentFailureReason> callback =
                new RefundsManager.Callback<CardPaymentPayload, RetrieveCardPaymentFailureReason>() {
                    @Override
                    public void onSuccess(CardPaymentPayload payload) {
                        answer.set(payload);
                    }

                    @Override
                    public void onFailure(RetrieveCardPaymentFailureReason reason) {
                        answer.set(reason);
                    }
                };
        payments.getRefunds().retrieve("trip-4711", callback);
        waitFor(() -> answer.get() != null);
        assertEquals(12500, ((CardPaymentPayload) answer.get()).getAmount());
        answer.set(null);
        payments.getRefunds().retrieve("", callback);
        waitFor(() -> answer.get() != null);
        assertTrue(answer.get() instanceof RetrieveCardPaymentFailureReason.NotFound);

        AtomicReference<Object> readers = new AtomicReference<>();
        payments.getTransactionStates().observe(readers::set);
        waitFor(() -> readers.get() != null);
        // No reader is paired: the readers' manager is paused.
        assertEquals("Paused", readers.get().toString());
    }

    /**
     * The card payment action on the SDK's activity: its requirements met, the payment screen starts the payment;
     * without a paired reader it goes no further than asking for one.
     */
    @Test
    public void paymentActionAsksForAReader() throws Exception {
        startSignedIn();
        ActivityController<TorlatroActivity> sdk = Robolectric.buildActivity(TorlatroActivity.class,
                ActionUtils.charge(new CardReaderAction.Payment(new TransactionReference.Builder("trip-4711").build(), 1250,
                        (com.torlatro.sdk.feature.cardreader.payment.TippingConfiguration) null, false), activity)).setup();
        waitFor(() -> sdk.get().getSupportFragmentManager().findFragmentById(R.id.torlatro_activity_container)
                instanceof CardPaymentFragment);
        // The payment is scheduled with the SDK's payments under the caller's reference and amount, and waits there
        // for a reader to take it: no reader is paired, so the step that asks for one follows.
        AtomicReference<PaymentFeature.PaymentState> payments = new AtomicReference<>();
        CardReaderFeature.Companion.getPayments().getPaymentService().getState().observe(payments::set);
        waitFor(() -> payments.get() instanceof PaymentFeature.PaymentState.TransactionsPaymentState
                && !((PaymentFeature.PaymentState.TransactionsPaymentState) payments.get()).getActiveTransactions().isEmpty());
        Transaction scheduled = ((PaymentFeature.PaymentState.TransactionsPaymentState) payments.get()).getActiveTransactions().get(0);
        assertEquals("trip-4711", scheduled.getReference().getId());
        PaymentViewModel payment = new ViewModelProvider(sdk.get()).get(PaymentViewModel.class);
        waitFor(() -> payment.getTransactionState().getValue() instanceof ConnectReader);
        waitFor(() -> sdk.get().getSupportFragmentManager().findFragmentById(R.id.torlatro_activity_container)
                .getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof app.cardreader.flow.ReaderPromptFragment));
        assertFalse(sdk.get().isFinishing());
    }

    private static PaymentConfig.GratuityConfig v3Tipping(TippingStore.State state) {
        if (!(state instanceof TippingStore.State.HasConfigurationState)) return null;
        for (PaymentConfig.GratuityConfig config : ((TippingStore.State.HasConfigurationState) state)
                .getConfiguration().getGratuityConfigs()) {
            if (config != null && config.getReaderModel() == ReaderModel.MirivoV3) return config;
        }
        return null;
    }
}
