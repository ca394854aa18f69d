/*
 * Last step of the automatic settlement chain, run when the e-ticket check succeeds. It records
 * the remaining balance as an entry of the job's own payment type, finishes the current client (as
 * a major error when that type is -1), and calls resumePayment to move to the next pending client.
 * Start and failure notices are ignored.
 */
package com.cyridor.driver.payment;

import com.cyridor.common.data.payment.PaymentEntry;

class ChainedPaymentCallback implements CashierPaymentManager.PaymentCallbacks
{
    final PaymentCompletionCallback completion;

    ChainedPaymentCallback(final PaymentCompletionCallback completion)
    {
        this.completion = completion;
    }

    @Override
    public void onStarted()
    {

    }

    @Override
    public void onSuccess()
    {
        //settle the remaining balance with the job's payment type
        PaymentEntry cash_entry = PaymentTypeResolver.createPaymentEntry(completion.manager.app, completion.job.getExtra().type, completion.manager.currentPayment.getBalanceDue(), null);
        completion.manager.currentPayment.addPaymentEntry(cash_entry);

        completion.manager.finishPayment(completion.manager.currentPayment.getJobId(), completion.manager.currentPayment.getClientId(), completion.job.getExtra().type == -1);
        completion.manager.resumePayment(completion.job, completion.state);
    }

    @Override
    public void onFailure(String title, String message)
    {

    }
}
