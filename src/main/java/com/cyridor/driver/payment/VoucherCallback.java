/*
 * Handles the server's answer to a voucher verification. A voucher verified with status 0 is
 * redeemed against the payment's fare, and releasing the VOUCHER hold is left to
 * VoucherRedeemCallback. An error or a non-zero status reports onFailure and releases the hold
 * here, so each path ends exactly one hold.
 */
package com.cyridor.driver.payment;

import com.cyridor.common.data.job.fare.Fare;
import com.cyridor.common.data.payment.voucher.Voucher;
import com.cyridor.dispatch.R;

import app.serialize.ETicketMessages;
import dispatch.PaymentApi;
import payment.ClientPayment;

class VoucherCallback implements PaymentApi.VoucherVerifyListener
{
    final CashierPaymentManager.PaymentCallbacks callbacks;
    final ClientPayment payment;
    final CashierPaymentManager manager;


    VoucherCallback(final CashierPaymentManager manager, final ClientPayment payment, final CashierPaymentManager.PaymentCallbacks callbacks)
    {
        this.manager = manager;
        this.payment = payment;
        this.callbacks = callbacks;
    }

    @Override
    public void onError(int status)
    {
        callbacks.onFailure(manager.app.getString(R.string.Error) + " " + status, manager.app.getString(ETicketMessages.promoStringRes(status)));
        manager.releaseChannel(CashierPaymentManager.PaymentChannel.VOUCHER, callbacks);
    }

    @Override
    public void onVerified(final Voucher voucher, int status)
    {
        // This branch does not release the hold, so the batch stays open until the redemption
        // answers.
        if (status == 0)
        {
            Fare fare = payment.getFare();
            manager.app.getPaymentManager().getETicketClient().consumeVoucher(voucher, payment.getJobId(), 0L, fare, new VoucherRedeemCallback(this, voucher));
        }
        else
        {
            callbacks.onFailure(manager.app.getString(R.string.Result) + " " + status, manager.app.getString(ETicketMessages.promoStringRes(status)));
            manager.releaseChannel(CashierPaymentManager.PaymentChannel.VOUCHER, callbacks);
        }
    }
}
