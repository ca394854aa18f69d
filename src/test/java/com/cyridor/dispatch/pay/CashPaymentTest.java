/*
 * Checks the cash path end to end. The cashier shows the fare, Pay then Cash then the pad's OK
 * bring it to 0 kr, and Done finishes the job on the server and sends a type-0 receipt with the
 * amount in thousandths. Also checks that a progress dialog shown and dismissed from a background
 * thread ends up closed, and that a fare of 8.11 is sent as 8110.
 */
package com.cyridor.dispatch.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.standin.JobsStandIn;
import com.cyridor.driver.payment.CashierPaymentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProgressDialog;

/** A finished job is settled in cash in the cashier, and the payment reaches the dispatch server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class CashPaymentTest extends PayHost {

    @Test
    public void finishedJobIsSettledInCash() throws Exception {
        // Type 0 with fare 12.5; the receipt should carry 12500 and type 0.
        JobsStandIn.Job job = onBoardJob(12.5, 0);
        CashierPaymentActivity cashier = finishJob(job);
        assertEquals("12.50 kr", text(cashier, R.id.act_payment_cashier_text_view_price));
        // each stage shows only its own buttons
        assertFalse(cashier.findViewById(R.id.act_payment_cashier_button_confirm).isShown());

        // After Pay, the commence button is hidden and the payment list is offered.
        clickText(cashier, "Pay");
        assertFalse(cashier.findViewById(R.id.act_payment_cashier_button_commence).isShown());
        clickText(cashier, "Cash");
        click(cashier, R.id.act_genericnumberpad_ok_btn);
        assertEquals("0 kr", text(cashier, R.id.act_payment_cashier_text_view_price));
        clickText(cashier, "Done");

        // The job must reach the server's finished list, not only close the cashier.
        waitFor(() -> jobs.finishedJobs().contains(job.id));
        assertTrue(cashier.isFinishing());
        waitFor(() -> pay.receipts().size() == 1);
        assertEquals(12500, pay.receipts().get(0).path("payment").path("comps").path(0).path("amount").asLong());
        assertEquals(0, pay.receipts().get(0).path("payment").path("comps").path(0).path("type").asInt());
    }

    @Test
    public void progressShownAndDismissedFromAnotherThreadCloses() throws Exception {
        CashierPaymentActivity cashier = finishJob(onBoardJob(12.5, 0));
        Thread request = new Thread(() -> {
            cashier.showProgress(1, "E-ticket", "Checking");
            cashier.dismissProgress(1);
        });
        // join makes sure both calls have run before the main looper does; idling then runs
        // whatever they posted, in order.
        request.start();
        request.join();
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cashForTheWholePriceSettlesItToTheThousandth() throws Exception {
        // 8.11 * 1000 is 8109.999... in binary
        JobsStandIn.Job job = onBoardJob(8.11, 0);
        CashierPaymentActivity cashier = finishJob(job);
        clickText(cashier, "Pay");
        clickText(cashier, "Cash");
        click(cashier, R.id.act_genericnumberpad_ok_btn);
        assertEquals("0 kr", text(cashier, R.id.act_payment_cashier_text_view_price));
        clickText(cashier, "Done");

        waitFor(() -> pay.receipts().size() == 1);
        // Truncating 8109.999... would give 8109, so 8110 shows the amount is rounded to the
        // nearest thousandth.
        assertEquals(8110, pay.receipts().get(0).path("payment").path("comps").path(0).path("amount").asLong());
    }
}
