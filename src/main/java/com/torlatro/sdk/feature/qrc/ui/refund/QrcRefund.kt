package com.torlatro.sdk.feature.qrc.ui.refund

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A finished QRC refund: the wallet it went to, the refunded and the original amount, the
 * refund's reference, the wallet's transaction id and the id of the refunded payment.
 */
@Parcelize
class QrcRefund(
    val walletType: String?,
    val amount: Long,
    val originalAmount: Long,
    val reference: String,
    val transactionId: String?,
    val paymentId: String,
) : Parcelable
