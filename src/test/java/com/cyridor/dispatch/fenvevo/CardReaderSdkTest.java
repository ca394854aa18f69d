package com.cyridor.dispatch.fenvevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.pay.PayHost;
import com.cyridor.dispatch.standin.FenvevoStandIn;
import com.cyridor.driver.payment.CashierPaymentActivity;
import com.cyridor.driver.payment.card.CardInHandActivity;
import com.fenvevo.merchant.api.LoadSumUpPaymentsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import standin.cardinhand.CardReaderScreenStandIn;

/**
 * A finished job paid by card in hand through the card-reader SDK: the cashier's SUMUP provider
 * signs in (the SDK's login screen is not in the tree: its stand-in answers), then the SDK's own
 * checkout takes the payment from its transaction gateway's screens and answers the cashier, which
 * settles the job.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class CardReaderSdkTest extends PayHost {

    @Test
    public void sdkCheckoutChargesTheCardAndAnswersTheCashier() throws Exception {
        FenvevoStandIn gateway = new FenvevoStandIn(server);
        pay.cardProcessor("SUMUP").currency("SEK");
        CashierPaymentActivity cashier = finishJob(onBoardJob(12.5, 5));
        click(cashier, R.id.act_payment_cashier_button_commence);
        addPayment(cashier, "Card");
        ActivityController<CardInHandActivity> card = startedBy(cashier, CardInHandActivity.class);
        answer(card, CardReaderScreenStandIn.class); // login

        ActivityController<LoadSumUpPaymentsActivity> checkout = startedBy(card.get(), LoadSumUpPaymentsActivity.class);
        waitFor(() -> checkout.get().findViewById(R.id.continue_btn) != null);
        assertEquals("12.5", gateway.requests().get(0).path("params").path("total").asText());
        assertEquals("Charge 12.5 SEK", text(checkout.get(), R.id.continue_btn));
        click(checkout.get(), R.id.continue_btn);
        waitFor(() -> checkout.get().isFinishing());
        assertEquals("charge", gateway.requests().get(1).path("method").asText());
        deliver(card, Shadows.shadowOf(checkout.get()).getResultCode(), Shadows.shadowOf(checkout.get()).getResultIntent());

        assertTrue(card.get().isFinishing());
        returnResult(cashier, card.get());
        cashier.findViewById(R.id.act_payment_cashier_button_confirm).performClick();
        waitFor(() -> pay.receipts().size() == 1);
        assertEquals(12500, pay.receipts().get(0).path("payment").path("comps").path(0).path("amount").asLong());
    }
}
