/*
 * Runs a card payment through the SumUp reader API in two activity launches. start opens the SumUp
 * login with request code 1. After a successful login, handleResult starts checkout with request
 * code 2 and then reports that result. Outcomes go to the app's card payment handler through
 * complete with paymentCounter, as LOGGED_IN, SUCCEEDED or FAILED. handleResult relies on the app,
 * amount, currency and session fields set by start, so start must run first.
 */
package app.sumup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import app.dispatch3.Job;
import app.jobs.SessionManager;
import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.fenvevo.merchant.reader.api.SumUpLogin;
import com.fenvevo.merchant.reader.api.SumUpPayment;
import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.context.DriverAppActivity;
import com.cyridor.driver.payment.card.CardPaymentHandler;

import java.math.BigDecimal;

public class SumUpProvider implements CardPaymentHandler.PaymentProviderDriver {
    private String affiliateKey;
    private String transactionId, transactionCode;
    private double amount;
    private DriverApp app;
    private CardPaymentHandler.PaymentSession request;
    private SumUpPayment.Currency currency;

    public SumUpProvider(String key) {
        affiliateKey = key;
    }

    private void reportError(String message) {
        app.getCardPayments().complete(CardPaymentHandler.paymentCounter, CardPaymentHandler.PaymentStatus2.FAILED, message);
    }

    private void reportSuccess() {
        // Example: code "ABC" with an empty id gives the message "SumUp code: ABC".
        app.getCardPayments().complete(CardPaymentHandler.paymentCounter, CardPaymentHandler.PaymentStatus2.SUCCEEDED, "SumUp" + (transactionCode!=null&&transactionCode.length()>0 ? " code: " + transactionCode : "") + (transactionId!=null&&transactionId.length()>0?" id: " + transactionId : ""));
    }
    private void showDialog(final Activity activity, final String title, final String message, DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onOk)
                .show();
    }

    @Override
    public void start(Integer here, Activity activity, CardPaymentHandler.PaymentSession request) {
        this.request = request;
        this.app = (DriverApp)activity.getApplicationContext();
        // The session amount is in thousandths, so 12500 becomes 12.5.
        this.amount = ((double) request.amount) / 1000.0;
        // The currency is upper-cased to match the constant names of the SumUp Currency enum.
        final String cur = request.client.getSettings().currency.toUpperCase();
        try {
            currency = SumUpPayment.Currency.valueOf(cur);
        } catch (IllegalArgumentException e) {
            // An unsupported code shows an error dialog on the cashier activity, if it is tracked,
            // and then rethrows, so the login screen is never opened.
            final DriverAppActivity a = app.getActivityTracker().findByName("CashierPaymentActivity");
            final String title = activity.getString(R.string.Error);
            final String message = activity.getString(R.string.transaction_state_error_currency_not_supported) + ": \"" + cur + "\"";
            if (a != null) {
                showDialog(a, title, message, null);
            }
            throw e;
        }

        SumUpLogin sumupLogin = SumUpLogin.builder(affiliateKey).build();
        SumUpAPI.openLoginActivity(activity, sumupLogin, 1);
    }

    @Override
    public boolean handleResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // In the checkout result, "smp-result-code" 1 means success. Any other value reports
        // failure with the SumUp message, which may be null.
        if (requestCode == 2) {
            if (data != null) {
                final Bundle extras = data.getExtras();
                if (extras != null) {
                    final int sumupResultCode = extras.getInt("smp-result-code");
                    transactionId = extras.getString("foreign-tx-id");
                    transactionCode = extras.getString("smp-tx-code");
                    final String msg = extras.getString("smp-message");
                    if (sumupResultCode == 1) {
                        reportSuccess();
                    } else {
                        reportError(msg);
                    }
                }
                else {
                    reportError("Unknown error - no extras");
                }
            } else {
                reportError("Unknown error - no data");
            }
        }
        else if ((requestCode == 1 && resultCode == 1) || resultCode == 11) {
            // This branch runs for login request 1 with result 1, or for result 11 on any request
            // code except 2, since 2 is handled above.
            app.getCardPayments().complete(CardPaymentHandler.paymentCounter, CardPaymentHandler.PaymentStatus2.LOGGED_IN, null);
            final SumUpPayment.Builder payment = SumUpPayment.builder().total(BigDecimal.valueOf(amount)).currency(currency);

            SessionManager.SessionConfig cfg = app.getSessionManager().getSessionConfig();
            if (cfg != null) {
                // This local shadows the field and holds the payment title; the login in start
                // still uses the field's key.
                final String affiliateKey = cfg.paymentTitle;
                final boolean sendSmsReceipts = cfg.smsReceipts;
                payment.title(affiliateKey);
                if (sendSmsReceipts) {
                    Job job = app.getJobManager().getJob(request.client.getJobId());
                    // An SMS receipt is requested only when the job's client has a non-empty phone
                    // number.
                    if (job != null && job.client != null && job.client.phone != null && job.client.phone.length() > 0) {
                        payment.receiptSMS(job.client.phone);
                    }
                }
            }
            SumUpAPI.checkout(activity, payment.build(), 2);
        }
        // Returns false on every path, including the ones that handled the result.
        return false;
    }
}
