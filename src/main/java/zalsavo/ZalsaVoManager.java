/*
 * Handles one card payment at a time through an external SDK activity. start stores the caller's
 * id in pendingId and launches the charge under REQUEST_CODE; the host activity must then pass its
 * onActivityResult arguments to handleResult. handleResult maps the SDK outcome to a status,
 * reports it under the stored id and clears pendingId. Amounts are divided by ten on the way out
 * and multiplied by ten on the way back.
 */
package zalsavo;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import app.cardpayment.TippingMode;
import app.jobs.SessionManager;

import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.payment.card.CardPaymentHandler;
import com.torlatro.sdk.feature.cardreader.payment.PayPalReaderTippingStyle;
import com.torlatro.sdk.feature.cardreader.payment.TippingConfiguration;
import com.torlatro.sdk.feature.cardreader.payment.TransactionReference;
import com.torlatro.sdk.feature.cardreader.ui.CardReaderAction;
import com.torlatro.sdk.feature.cardreader.ui.payment.CardPaymentResult;
import com.torlatro.sdk.features.ActionUtils;
import com.torlatro.sdk.ui.TorlatroResult;
import com.torlatro.sdk.ui.TorlatroResultKt;

import java.util.Locale;
import java.util.UUID;

/**
 * Runs a card payment through the Torlatro SDK as an activity and reports the outcome to
 * CardPaymentHandler under the id given to start.
 */
public class ZalsaVoManager implements CardPaymentHandler.PaymentProviderDriver {
    /**
     * handleResult only acts on results that carry this code, so it must not collide with other
     * request codes the host activity uses.
     */
    private static final int REQUEST_CODE = 42069;

    /**
     * Holds the id of the payment waiting for a result and is null when none is in flight; start
     * and handleResult share it.
     */
    private Integer pendingId = null;

    @Override
    public void start(Integer id, Activity hostActivity, CardPaymentHandler.PaymentSession session) {
        // A second start before any result only logs a warning, and the new id then replaces the
        // earlier one.
        if (pendingId != null) {
            Log.w("TC_TORLATRO", "Suspicious call to TorlatroManager#openPaymentActivity when ongoing transaction is in progress");
        }
        // If the application context is not a DriverApp, this cast throws ClassCastException.
        DriverApp app = (DriverApp) hostActivity.getApplicationContext();
        SessionManager.SessionConfig sessionConfig = app.getSessionManager().getSessionConfig();
        pendingId = id;
        // The SDK amount is session.amount divided by ten with integer division, so 12345 becomes
        // 1234 cents and the last digit is dropped. Tips are allowed unless disableTips is set,
        // and the reference pairs a fresh random UUID with the payment id and company name.
        this.startCardPayment(hostActivity, session.amount / 10L, !sessionConfig.disableTips, new TransactionReference.Builder(UUID.randomUUID().toString()).
                put("ID", id.toString())
                .put("COMPANY", sessionConfig.companyName)
                .build()
        );
    }

    @Override
    public boolean handleResult(Activity hostActivity, int requestCode, int resultCode, Intent data) {
        CardPaymentHandler systemCardPayments = ((DriverApp) hostActivity.getApplicationContext()).getCardPayments();
        Integer id = this.pendingId;
        // Other request codes leave the pending id in place.
        if (requestCode == REQUEST_CODE) {
            // A null Intent gives a null result, which is reported below as a cancellation.
            TorlatroResult torlatroResult = data != null ? TorlatroResultKt.torlatroResult(data) : null;
            if (torlatroResult instanceof CardPaymentResult.Completed) {
                // The reported amount is the SDK's cents multiplied by ten, back in session units:
                // 1500 becomes 15000, and the description shows 15.0.
                CardPaymentResult.Completed paymentCompleted = (CardPaymentResult.Completed) torlatroResult;
                // Payment completed, amount in cents
                systemCardPayments.completeWithAmount(
                        id,
                        CardPaymentHandler.PaymentStatus2.SUCCEEDED,
                        String.format(Locale.ROOT,"torlatro amount: %s, id: %d, ref: %s", Double.valueOf(((double) paymentCompleted.getPayload().getAmount()) / 100.0d), id, paymentCompleted.getPayload().getReference().getId()),
                        10L * paymentCompleted.getPayload().getAmount()
                );
            } else {
                // A missing result counts as canceled. Any other result that is neither completed
                // nor canceled counts as failed.
                if (torlatroResult == null || torlatroResult instanceof CardPaymentResult.Canceled) {
                    systemCardPayments.complete(id, CardPaymentHandler.PaymentStatus2.CANCELED, "Payment canceled");
                } else {
                    systemCardPayments.complete(id, CardPaymentHandler.PaymentStatus2.FAILED, "Payment failed");
                }
            }
            // pendingId is cleared only after a result for this request code has been reported.
            this.pendingId = null;
        }

        return false;
    }

    /**
     * Launches the card payment action
     */
    private void startCardPayment(Activity activity, long amount, boolean allowTipping, TransactionReference reference) {
        // With tipping on, the amount mode uses a custom-amount style; with tipping off, both are
        // None.
        TippingConfiguration tippingConfiguration;
        if (allowTipping) {
            tippingConfiguration = new TippingConfiguration(TippingMode.Amount, PayPalReaderTippingStyle.CustomAmount.INSTANCE);
        } else {
            tippingConfiguration = new TippingConfiguration(TippingMode.None, PayPalReaderTippingStyle.None.INSTANCE);
        }

        activity.startActivityForResult(
                ActionUtils.charge(new CardReaderAction.Payment(
                        reference,
                        amount,
                        tippingConfiguration,
                        false
                ), activity),
                REQUEST_CODE
        );
    }
}
