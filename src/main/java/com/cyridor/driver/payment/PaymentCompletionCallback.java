/*
 * Middle step of the settlement chain. When the voucher check succeeds, it starts the e-ticket
 * check for the current client, handing a ChainedPaymentCallback that carries this job and state
 * onward. Start and failure notices are ignored.
 */
package com.cyridor.driver.payment;

import com.cyridor.driver.payment.data.CashierPaymentState;

import app.dispatch3.HailedJob;

class PaymentCompletionCallback implements CashierPaymentManager.PaymentCallbacks
{
    final CashierPaymentManager manager;
    final HailedJob job;
    final CashierPaymentState state;


    PaymentCompletionCallback(final CashierPaymentManager manager, final HailedJob job, final CashierPaymentState state)
    {
        this.manager = manager;
        this.job = job;
        this.state = state;
    }


    @Override
    public void onStarted()
    {

    }

    @Override
    public void onSuccess()
    {
        manager.app.getPaymentManager().checkETickets(new ChainedPaymentCallback(this), manager.currentPayment);
    }

    @Override
    public void onFailure(String title, String message)
    {

    }
}
