/*
 * Hands a card payment to an external payment app through an intent action and maps its reply back
 * onto the app's card payment handler. start converts the session amount and launches the app for
 * a result under a fixed request code. handleResult then reports success with the returned amount,
 * success without an amount if the amount can't be parsed, or failure.
 */
package app.payment4;

import android.app.Activity;
import android.content.Intent;

import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.payment.card.CardPaymentHandler;

public class GoSwiffPaymentHandler implements CardPaymentHandler.PaymentProviderDriver {

    private static int requestCode = 53122;

    @Override
    public void start(Integer extra, Activity activity, CardPaymentHandler.PaymentSession s)
    {
        // Divides by 1000, so a session amount of 12500 is sent as the string "12.5".
        double amount = s.amount / 1000.0;
        Intent intent = new Intent("com.goswiff.mpos.MAKE_PAYMENT");
        intent.putExtra("amount", Double.toString(amount));
        // The four reference extras are sent as empty strings.
        intent.putExtra("ref_1", "");
        intent.putExtra("ref_2", "");
        intent.putExtra("ref_3", "");
        intent.putExtra("ref_4", "");
        intent.putExtra("extra",Integer.toString(extra));
        intent.putExtra("source",activity.getApplication().getPackageName());
        // The fixed request code lets handleResult recognize this app's reply.
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    public boolean handleResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        DriverApp app = (DriverApp)activity.getApplication();
        if (requestCode == GoSwiffPaymentHandler.requestCode)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                String status = data.getStringExtra("transaction_response_code");
                String amount = data.getStringExtra("amount");
                // Only response code "0" counts as success; any other code is a failure.
                if (status.equalsIgnoreCase("0")) {
                    try {
                        // Scales back by 1000, so "12.5" becomes 12500; a missing or non-numeric
                        // amount throws and is caught below.
                        long amount_cents = Math.round(Double.parseDouble(amount) * 1000);
                        app.getCardPayments().completeWithAmount(
                                CardPaymentHandler.paymentCounter,
                                CardPaymentHandler.PaymentStatus2.SUCCEEDED,
                                "GoSwiff",
                                amount_cents);
                    }
                    catch(Exception e)
                    {
                        // The fallback still records success, only without an amount.
                        app.getCardPayments().complete(
                                CardPaymentHandler.paymentCounter,
                                CardPaymentHandler.PaymentStatus2.SUCCEEDED,
                                "GoSwiff");
                    }
                }
                else
                {
                    app.getCardPayments().complete(
                            CardPaymentHandler.paymentCounter,
                            CardPaymentHandler.PaymentStatus2.FAILED,
                            null);
                }
            }
            else
            {
                // Any result other than RESULT_OK, such as the user backing out, is recorded as a
                // failure.
                app.getCardPayments().complete(
                        CardPaymentHandler.paymentCounter,
                        CardPaymentHandler.PaymentStatus2.FAILED,
                        null);
            }
            // Returns true to mark the result as handled.
            return true;
        }
        app.getCardPayments().complete(
                CardPaymentHandler.paymentCounter,
                CardPaymentHandler.PaymentStatus2.FAILED,
                null);
        return true;
    }
}
