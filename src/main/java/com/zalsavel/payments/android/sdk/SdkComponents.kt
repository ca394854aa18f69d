package com.zalsavel.payments.android.sdk

import com.zalsavel.payments.android.payment.refunds.RefundVerifyViewModel

/**
 * The older SDK's components its screens share.
 */
class SdkComponents private constructor() {
    companion object {
        /** The refunds waiting for verification, shared by the refund flow and the verification screen. */
        val refundVerifyViewModel = RefundVerifyViewModel()
    }
}
