package com.cyridor.dispatch.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.standin.JobsStandIn;
import com.cyridor.driver.cardpay.activity.CardPayRequestActivity;
import com.cyridor.driver.payment.CashierPaymentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * A finished job paid by card through the server (type 20): the driver sends the request, the
 * client pays on their own device, the server's note of the change brings the receipt, and the payment settles
 * the job in the cashier.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class CardPayTest extends PayHost {

    @Test
    public void clientPaysTheRequestedCardPayment() throws Exception {
        JobsStandIn.Job job = onBoardJob(12.5, 20);
        CashierPaymentActivity cashier = finishJob(job);
        click(cashier, R.id.act_payment_cashier_button_commence);
        addPayment(cashier, "Card in app");
        ActivityController<CardPayRequestActivity> request = startedBy(cashier, CardPayRequestActivity.class);

        click(request.get(), R.id.cpay_view_req_send);
        waitFor(() -> pay.cardPayAmount(job.id) == 12500);
        long charged = pay.chargeCardPay(job.id, "**** 4242");
        // what the server's card-pay push (datagram command 7: job, state time) makes the app do
        app.getCardPayManager().refreshIfStale(job.id, charged - 1);
        waitFor(() -> request.get().getSupportFragmentManager().findFragmentByTag("result").isVisible());

        click(request.get(), R.id.cpay_success_ok);
        assertTrue(request.get().isFinishing());
        returnResult(cashier, request.get());
        assertEquals("0 kr", text(cashier, R.id.act_payment_cashier_text_view_price));
        click(cashier, R.id.act_payment_cashier_button_confirm);
        waitFor(() -> pay.receipts().size() == 1);
        assertEquals(20, pay.receipts().get(0).path("payment").path("comps").path(0).path("type").asInt());
    }
}
