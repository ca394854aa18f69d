/*
 * Follows an external payment started from the cashier. Choosing External payment makes the app
 * create a payment on the server for the job's price. The server side is then captured or
 * cancelled, and the cashier learns of this only through its status polls, which waitPolling
 * drives by advancing the main looper's clock. A capture brings the price to 0 kr and a type-35
 * receipt. A cancel shows a reason and keeps 12.50 kr due, and Try again requests a new payment.
 */
package com.cyridor.dispatch.pay;

import static org.junit.Assert.assertEquals;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.standin.JobsStandIn;
import com.cyridor.driver.payment.CashierPaymentActivity;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * A finished job paid through the company's external payment: the cashier starts it on the server,
 * follows its status until the provider took the payment, and settles the job.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ExternalPaymentTest extends PayHost {

    @Test
    public void externalPaymentIsFollowedUntilTaken() throws Exception {
        JobsStandIn.Job job = onBoardJob(12.5, 0);
        CashierPaymentActivity cashier = finishJob(job);
        click(cashier, R.id.act_payment_cashier_button_commence);
        clickText(cashier, "External payment");
        waitFor(() -> pay.externalPayment(job.id) != null);
        // The server-side payment is created for 12.5 in thousandths, 12500.
        assertEquals(12500, pay.externalPayment(job.id).path("amount").asLong());

        // The capture happens on the server only; the cashier sees it on its next status poll.
        pay.captureExternalPayment(job.id);
        waitPolling(() -> "0 kr".equals(text(cashier, R.id.act_payment_cashier_text_view_price)));
        click(cashier, R.id.act_payment_cashier_button_confirm);
        waitFor(() -> pay.receipts().size() == 1);
        // The settling component is typed 35, the external payment.
        assertEquals(35, pay.receipts().get(0).path("payment").path("comps").path(0).path("type").asInt());
    }

    @Test
    public void cancelledExternalPaymentCanBeTriedAgain() throws Exception {
        JobsStandIn.Job job = onBoardJob(12.5, 0);
        CashierPaymentActivity cashier = finishJob(job);
        click(cashier, R.id.act_payment_cashier_button_commence);
        clickText(cashier, "External payment");
        waitFor(() -> pay.externalPayment(job.id) != null);

        pay.cancelExternalPayment(job.id);
        waitPolling(() -> "The payment was cancelled.".equals(text(cashier, R.id.extpay_failed_reason)));
        assertEquals("12.50 kr", text(cashier, R.id.act_payment_cashier_text_view_price));

        clickText(cashier, "Try again");
        // Retrying puts a payment back in REQUESTED status on the server.
        waitFor(() -> "REQUESTED".equals(pay.externalPayment(job.id).path("status").asText()));
    }

    /** Lets the main looper's clock run, so the tracker's 5-second polls come whenever its start came back. */
    private static void waitPolling(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // 400 rounds of 100 ms of looper time cover 40 seconds, several 5-second polls; the 20 ms
        // sleep gives the app's request threads real time to answer.
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }
}
