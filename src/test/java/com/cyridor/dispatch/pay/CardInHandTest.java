/*
 * Runs card-in-hand payments for several card processors through the cashier. cardPayment sets the
 * server's processor and currency, finishes a type-5 job of 12.5 and adds a Card payment.
 * startedBy then catches the CardInHandActivity, and either answer runs a provider screen class on
 * its request or deliver hands in a result directly. settled returns the card screen's result to
 * the cashier, confirms, and expects a type-5 receipt of 12500. The other tests check that a
 * result with an unrelated request code leaves the payment open, and that a declined card leaves
 * the full price due so cash can be taken.
 */
package com.cyridor.dispatch.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import com.cyridor.dispatch.R;
import com.cyridor.dispatch.standin.JobsStandIn;
import com.cyridor.driver.payment.CashierPaymentActivity;
import com.cyridor.driver.payment.card.CardInHandActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import com.torlatro.sdk.feature.cardreader.payment.TransactionResultPayloadImpl;
import com.torlatro.sdk.feature.cardreader.ui.CardReaderAction;
import com.torlatro.sdk.feature.cardreader.ui.payment.CardPaymentResult;
import com.torlatro.sdk.ui.TorlatroActivity;
import standin.cardinhand.GoSwiffAppStandIn;
import standin.cardinhand.PointOfSaleAppStandIn;

/**
 * A finished job paid by card in hand: the cashier starts the provider the server's payment options
 * name, the provider's app or SDK screen charges the card, and the payment comes back into the
 * cashier, which then settles the job.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class CardInHandTest extends PayHost {

    @Test
    public void goSwiffAppChargesTheCard() throws Exception {
        // answer builds GoSwiffAppStandIn with the card screen's request intent and feeds its
        // result code and data back, pausing and resuming the card screen around it.
        CashierPaymentActivity cashier = cardPayment("GOSWIFF", "SEK");
        ActivityController<CardInHandActivity> card = startedBy(cashier, CardInHandActivity.class);
        answer(card, GoSwiffAppStandIn.class);
        settled(cashier, card.get());
    }

    @Test
    public void pointOfSaleAppChargesTheCard() throws Exception {
        // Registers the activity and an intent filter for PointOfSaleAppStandIn.ACTION with the
        // package manager, so an intent with that action resolves to it.
        Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(app, PointOfSaleAppStandIn.class));
        Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(
                new ComponentName(app, PointOfSaleAppStandIn.class), new IntentFilter(PointOfSaleAppStandIn.ACTION));
        CashierPaymentActivity cashier = cardPayment("SQUARE", "EUR");
        ActivityController<CardInHandActivity> card = startedBy(cashier, CardInHandActivity.class);
        answer(card, PointOfSaleAppStandIn.class);
        settled(cashier, card.get());
    }

    @Test
    public void unrelatedResultDoesNotFailThePointOfSalePayment() throws Exception {
        Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(app, PointOfSaleAppStandIn.class));
        Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(
                new ComponentName(app, PointOfSaleAppStandIn.class), new IntentFilter(PointOfSaleAppStandIn.ACTION));
        CashierPaymentActivity cashier = cardPayment("SQUARE", "EUR");
        ActivityController<CardInHandActivity> card = startedBy(cashier, CardInHandActivity.class);
        // Request code 7 with RESULT_OK and no data, delivered between pause and resume as Android
        // would.
        card.pause();
        Shadows.shadowOf(card.get()).callOnActivityResult(7, Activity.RESULT_OK, null);
        card.resume();
        // The card screen still finishes after the unrelated result instead of staying open.
        assertTrue(card.get().isFinishing());
        returnResult(cashier, card.get());
        click(cashier, R.id.act_payment_cashier_button_add_payment);
        // Compare declinedCardLetsTheDriverTakeCash, where the same list does offer Cash after a
        // decline.
        assertEquals(null, findText(cashier, "Cash")); // the card was not declined
    }

    @Test
    public void torlatroSdkPaymentComesBack() throws Exception {
        CashierPaymentActivity cashier = cardPayment("TORLATRO", "SEK");
        ActivityController<CardInHandActivity> card = startedBy(cashier, CardInHandActivity.class);
        // peek leaves the request queued, so deliver below still takes this same one.
        Intent charge = Shadows.shadowOf(card.get()).peekNextStartedActivityForResult().intent;
        assertEquals(TorlatroActivity.class.getName(), charge.getComponent().getClassName());
        // The SDK action carries the amount in hundredths: 12.5 becomes 1250.
        CardReaderAction.Payment payment = charge.getParcelableExtra("TorlatroSDKActivity::Action");
        assertEquals(1250, payment.getAmount());
        // the SDK's screen answers as it does when the reader approved the payment
        TransactionResultPayloadImpl approved = new TransactionResultPayloadImpl(System.currentTimeMillis(), null, null,
                null, null, null, null, null, null, null, null, null, 1250, 752, null, null, null, null,
                payment.getReference(), null, null);
        // deliver consumes the queued request, pauses the card screen, hands in the Completed
        // result carrying the request's own reference, and resumes.
        deliver(card, Activity.RESULT_OK, new Intent().putExtra("TorlatroSDKActivity::Result",
                new CardPaymentResult.Completed(approved, null)));
        settled(cashier, card.get());
    }

    @Test
    public void declinedCardLetsTheDriverTakeCash() throws Exception {
        // No currency is set here, and the price below is still shown as "12.50 kr".
        pay.cardProcessor("GOSWIFF");
        CashierPaymentActivity cashier = finishJob(onBoardJob(12.5, 5));
        click(cashier, R.id.act_payment_cashier_button_commence);
        assertEquals(null, findText(cashier, "Cash")); // a card job is paid by card
        addPayment(cashier, "Card");
        ActivityController<CardInHandActivity> card = startedBy(cashier, CardInHandActivity.class);
        // decline is static, so it is reset in finally, keeping a failed answer from leaving it on
        // for later tests.
        GoSwiffAppStandIn.decline = true;
        try {
            answer(card, GoSwiffAppStandIn.class);
        } finally {
            GoSwiffAppStandIn.decline = false;
        }
        assertTrue(card.get().isFinishing());
        returnResult(cashier, card.get());
        // After the decline nothing is paid, so the whole 12.50 is still due.
        assertEquals("12.50 kr", text(cashier, R.id.act_payment_cashier_text_view_price));

        click(cashier, R.id.act_payment_cashier_button_add_payment);
        addPayment(cashier, "Cash");
        click(cashier, R.id.act_payment_cashier_button_confirm);
        waitFor(() -> pay.receipts().size() == 1);
        // The settling component is the cash one, type 0, not the declined card.
        assertEquals(0, pay.receipts().get(0).path("payment").path("comps").path(0).path("type").asInt());
    }

    /**
     * Processor and currency are set on the server first, before the job is created and the
     * cashier opened.
     */
    private CashierPaymentActivity cardPayment(String processor, String currency) throws Exception {
        pay.cardProcessor(processor).currency(currency);
        JobsStandIn.Job job = onBoardJob(12.5, 5);
        CashierPaymentActivity cashier = finishJob(job);
        click(cashier, R.id.act_payment_cashier_button_commence);
        addPayment(cashier, "Card");
        return cashier;
    }

    private void settled(CashierPaymentActivity cashier, Activity card) throws Exception {
        assertTrue(card.isFinishing());
        returnResult(cashier, card);
        // performClick does not idle the looper; waitFor does that while polling for the receipt.
        cashier.findViewById(R.id.act_payment_cashier_button_confirm).performClick();
        waitFor(() -> pay.receipts().size() == 1);
        // Receipt amounts are in thousandths: 12.5 becomes 12500.
        assertEquals(5, pay.receipts().get(0).path("payment").path("comps").path(0).path("type").asInt());
        assertEquals(12500, pay.receipts().get(0).path("payment").path("comps").path(0).path("amount").asLong());
    }
}
