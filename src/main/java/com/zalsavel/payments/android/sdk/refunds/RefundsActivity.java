/*
 * SDK refund verification screen that reuses the shared activity but takes its view model from the
 * SDK's component holder.
 */
package com.zalsavel.payments.android.sdk.refunds;

import com.zalsavel.payments.android.payment.refunds.RefundVerifyActivity;
import com.zalsavel.payments.android.payment.refunds.RefundVerifyViewModel;
import com.zalsavel.payments.android.sdk.SdkComponents;

public final class RefundsActivity extends RefundVerifyActivity {
    /**
     * Returns the companion getter's instance as is, without creating one here.
     */
    @Override public RefundVerifyViewModel getViewModel() {
        return SdkComponents.Companion.getRefundVerifyViewModel();
    }
}
