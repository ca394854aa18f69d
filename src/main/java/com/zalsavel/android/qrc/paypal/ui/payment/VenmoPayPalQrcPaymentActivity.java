/*
 * Adapts the Venmo QR code payment screen so that it returns PayPal result objects, by overriding
 * its three result factories.
 */
package com.zalsavel.android.qrc.paypal.ui.payment;

import mapper.PayPalQrcPaymentMapper;

import android.os.Parcelable;

import com.zalsavel.android.qrc.model.QrcPayment;
import com.zalsavel.android.qrc.venmo.ui.payment.VenmoQrcPaymentActivity;

import error.PaymentError;

import java.util.Objects;

public final class VenmoPayPalQrcPaymentActivity extends VenmoQrcPaymentActivity {
    @Override public Parcelable createCancelledResult() {
        return new PayPalQrcPaymentResult.Canceled();
    }

    @Override public Parcelable createCompletedResult(final QrcPayment payment) {
        final String referenceId = getReferenceId();
        // A missing reference id becomes an empty string before the payment is mapped.
        return new PayPalQrcPaymentResult.Completed(PayPalQrcPaymentMapper.toPayPalQrcPayment(payment, referenceId != null ? referenceId : ""));
    }

    @Override public Parcelable createFailedResult(final PaymentError error) {
        // Both Canceled and Aborted errors end as a Canceled result rather than Failed. Any other
        // error is mapped to a PayPal failure reason and wrapped in Failed.
        if (Objects.equals(error, PaymentError.Canceled.INSTANCE)) {
            return new PayPalQrcPaymentResult.Canceled();
        } else if (Objects.equals(error, PaymentError.Aborted.INSTANCE)) {
            return new PayPalQrcPaymentResult.Canceled();
        } else {
            return new PayPalQrcPaymentResult.Failed(PayPalQrcPaymentMapper.toFailureReason(error));
        }
    }
}
