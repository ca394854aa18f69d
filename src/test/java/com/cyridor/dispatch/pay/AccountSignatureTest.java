/*
 * Drives a finished account-booked job through the cashier. The account payment opens the
 * signature screen, where the test waits for the account name, types a signee, draws on the pad,
 * approves and confirms. The signature screen's result goes back to the cashier, and the test
 * checks the receipt the server recorded. A second test makes every account request fail and
 * expects an error dialog. Both tests follow PayHost's order of onBoardJob, finishJob, the
 * commence click, then addPayment, because each step works on the screen the previous one left.
 */
package com.cyridor.dispatch.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.cyridor.dispatch.R;
import com.cyridor.dispatch.standin.JobsStandIn;
import com.cyridor.driver.payment.CashierPaymentActivity;
import com.cyridor.driver.payment.signature.AccountSignatureActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * A finished job booked on a company account: the account asks for the client's signature, the
 * client signs, the signature goes to the signature service, and the account payment settles the
 * job with the signature's reference.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AccountSignatureTest extends PayHost {

    @Test
    public void clientSignsForTheAccountPayment() throws Exception {
        // Fare 12.5, payment type 10 and account 42; the receipt check below expects type 10 back
        // in the first payment component.
        JobsStandIn.Job job = onBoardJob(12.5, 10, 42);
        CashierPaymentActivity cashier = finishJob(job);
        click(cashier, R.id.act_payment_cashier_button_commence);
        addPayment(cashier, "Account");
        // startedBy polls until the cashier has started the signature screen for a result,
        // skipping any other activity started meanwhile.
        ActivityController<AccountSignatureActivity> signing = startedBy(cashier, AccountSignatureActivity.class);
        // The account name is filled in from a background answer, so waiting for it ensures the
        // screen has loaded the account before anything is entered.
        waitFor(() -> "Acme Travel".equals(text(signing.get(), R.id.accountText)));

        ((TextView) signing.get().findViewById(R.id.signeeEditText)).setText("Bo Berg");
        sign(signing.get().findViewById(R.id.signaturePad));
        click(signing.get(), R.id.approveButton);
        assertEquals("Bo Berg", text(signing.get(), R.id.signeeEditText));
        click(signing.get(), R.id.confirmButton);
        // The screen finishes only once confirming has run its work, so the result is handed back
        // only after isFinishing turns true.
        waitFor(() -> signing.get().isFinishing());
        returnResult(cashier, signing.get());

        click(cashier, R.id.act_payment_cashier_button_confirm);
        waitFor(() -> pay.receipts().size() == 1);
        // The first component's reference data must contain the signature the signature service
        // recorded, which ties the payment to that signature.
        assertEquals(10, pay.receipts().get(0).path("payment").path("comps").path(0).path("type").asInt());
        assertTrue(pay.receipts().get(0).path("payment").path("comps").path(0).path("ref").path("data").asText()
                .contains(pay.signatures().get(0)));
    }

    @Test
    public void aFailedAccountCheckIsShownToTheDriver() throws Exception {
        // The handler throws Failure(5, "down") for every account request, so the check never
        // succeeds.
        server.handle("account", (s, d, c) -> { throw new com.cyridor.dispatch.standin.DispatchServer.Failure(5, "down"); });
        CashierPaymentActivity cashier = finishJob(onBoardJob(12.5, 10, 42));
        click(cashier, R.id.act_payment_cashier_button_commence);
        addPayment(cashier, "Account");
        // The failure comes back off the main thread, so the dialog is polled for; its title must
        // be the app's Error string.
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertEquals(cashier.getString(R.string.Error), ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    /** A stroke across the pad. */
    private static void sign(View pad) {
        // All events share down time t. Moves come every 20 ms, from (50,30) at t+20 to (320,120)
        // at t+200, and the up lands at (320,120) at t+240.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 20 + i * 30, 20 + i * 10, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 320, 120, 0));
    }
}
