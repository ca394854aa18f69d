/*
 * Handles the result of redeeming a verified voucher and ends its VOUCHER hold. A redemption with
 * status 0 adds a type 30 payment entry for the returned amount, labelled with the voucher code. A
 * non-zero status or an error reports onFailure. Every path releases the hold exactly once.
 */
package com.cyridor.driver.payment;

import com.cyridor.common.data.payment.PaymentEntry;
import com.cyridor.common.data.payment.voucher.Voucher;
import com.cyridor.dispatch.R;

import app.serialize.ETicketMessages;
import dispatch.PaymentApi;

class VoucherRedeemCallback implements PaymentApi.VoucherConsumeListener
{
    final VoucherCallback voucherCallback;
    final Voucher voucher;
    /**
     * Copied from the voucher at construction and used as the entry's reference id.
     */
    private long voucherId;

    VoucherRedeemCallback(final VoucherCallback voucherCallback, final Voucher voucher)
    {
        this.voucherCallback = voucherCallback;
        this.voucher = voucher;
        voucherId = voucher.id;
    }


    @Override
    public void onError(int status)
    {
        voucherCallback.callbacks.onFailure(voucherCallback.manager.app.getString(R.string.Error) + " " + status, voucherCallback.manager.app.getString(ETicketMessages.promoStringRes(status)));
        voucherCallback.manager.releaseChannel(CashierPaymentManager.PaymentChannel.VOUCHER, voucherCallback.callbacks);
    }

    @Override
    public void onConsumed(long id, String code, long amount, String currency, int status)
    {
        if (status == 0)
        {
            // The amount comes from the redemption reply, not from the voucher object.
            PaymentEntry entry = PaymentTypeResolver.createPaymentEntry(voucherCallback.manager.app, 30, amount, voucherCallback.manager.app.getString(R.string.Promo_code) + " " + voucher.code);
            entry.ref.id = Long.toString(voucherId);
            voucherCallback.payment.addPaymentEntry(entry);
        }
        else
        {
            voucherCallback.callbacks.onFailure(voucherCallback.manager.app.getString(R.string.Result) + " " + status, voucherCallback.manager.app.getString(ETicketMessages.promoStringRes(status)));
        }
        try
        {
            // Blocks the callback thread for 1.5 s before the release, which delays the batch's
            // onSuccess by the same time.
            Thread.sleep(1500);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        voucherCallback.manager.releaseChannel(CashierPaymentManager.PaymentChannel.VOUCHER, voucherCallback.callbacks);
    }
}
