package com.cyridor.dispatch.pay;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.cyridor.dispatch.R;
import com.cyridor.dispatch.standin.JobsStandIn;
import com.cyridor.driver.payment.CashierPaymentActivity;
import com.fasterxml.jackson.databind.JsonNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A finished job paid with a promo voucher or an e-ticket entered in the cashier: the server checks
 * and uses the code, and its amount settles the job.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class PromotionPaymentTest extends PayHost {

    @Test
    public void voucherSettlesTheJob() throws Exception {
        // The voucher's 20000 exceeds the job's fare of 12.5, which the receipt records as 12500,
        // so the assertions below show that the comp is held to the fare and not to the voucher's
        // whole value.
        pay.voucher("SUMMER10", 20000);
        JobsStandIn.Job job = onBoardJob(12.5, 0);
        CashierPaymentActivity cashier = finishJob(job);
        click(cashier, R.id.act_payment_cashier_button_commence);
        clickText(cashier, "Promotions");
        enter(cashier, R.id.fragment_payment_cashier_add_voucher_edit_text_promo_code, "SUMMER10");
        click(cashier, R.id.fragment_payment_cashier_add_voucher_button_add_voucher);

        waitFor(() -> "0 kr".equals(text(cashier, R.id.act_payment_cashier_text_view_price)));
        click(cashier, R.id.act_payment_cashier_button_confirm);
        waitFor(() -> pay.receipts().size() == 1);
        JsonNode comp = pay.receipts().get(0).path("payment").path("comps").path(0);
        // Type 30 marks the voucher comp here; the e-ticket test expects 31 for its comp.
        assertEquals(30, comp.path("type").asInt());
        assertEquals(12500, comp.path("amount").asLong());
    }

    @Test
    public void unknownVoucherIsRefused() throws Exception {
        JobsStandIn.Job job = onBoardJob(12.5, 0);
        CashierPaymentActivity cashier = finishJob(job);
        click(cashier, R.id.act_payment_cashier_button_commence);
        clickText(cashier, "Promotions");
        enter(cashier, R.id.fragment_payment_cashier_add_voucher_edit_text_promo_code, "WINTER");
        click(cashier, R.id.fragment_payment_cashier_add_voucher_button_add_voucher);

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("No such promotion.", ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        assertEquals("12.50 kr", text(cashier, R.id.act_payment_cashier_text_view_price));

        // A check answered without its verify_response ends in an error, not in a wait without end.
        refused.dismiss();
        server.handle("verifyvoucher", (s, d, c) -> s.object());
        enter(cashier, R.id.fragment_payment_cashier_add_voucher_edit_text_promo_code, "SUMMER10");
        click(cashier, R.id.fragment_payment_cashier_add_voucher_button_add_voucher);
        waitFor(() -> {
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            // The dismissed refusal stays the latest dialog until a new one shows, so the wait
            // matches on the new text and tolerates a dialog that has no message view.
            return message != null && "Voucher error on the server.".contentEquals(message.getText());
        });
    }

    @Test
    public void eTicketSettlesTheJob() throws Exception {
        // The e-ticket's value equals the fare exactly, 12500, so it alone brings the price down
        // to 0 kr.
        pay.eticket("ET4711", 12500);
        JobsStandIn.Job job = onBoardJob(12.5, 0);
        CashierPaymentActivity cashier = finishJob(job);
        click(cashier, R.id.act_payment_cashier_button_commence);
        clickText(cashier, "E-ticket");
        enter(cashier, R.id.fragment_payment_cashier_add_eticket_edit_text_eticket_code, "ET4711");
        click(cashier, R.id.fragment_payment_cashier_add_eticket_button_add_eticket);

        waitFor(() -> "0 kr".equals(text(cashier, R.id.act_payment_cashier_text_view_price)));
        click(cashier, R.id.act_payment_cashier_button_confirm);
        waitFor(() -> pay.receipts().size() == 1);
        JsonNode comp = pay.receipts().get(0).path("payment").path("comps").path(0);
        assertEquals(31, comp.path("type").asInt());
        assertEquals(12500, comp.path("amount").asLong());
    }

    /**
     * Sets the field's text directly, with no key events, before the test clicks the add button.
     */
    private static void enter(CashierPaymentActivity cashier, int field, String code) {
        ((EditText) cashier.findViewById(field)).setText(code);
    }
}
