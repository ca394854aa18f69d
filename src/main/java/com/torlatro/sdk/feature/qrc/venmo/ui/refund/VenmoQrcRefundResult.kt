/*
 * Represents the two outcomes of a QR code refund as a parcelable sealed class: Completed carries
 * the QrcRefund and Failed carries a failure reason. There is no canceled case.
 */
package com.torlatro.sdk.feature.qrc.venmo.ui.refund

import android.os.Parcelable
import com.torlatro.sdk.feature.qrc.ui.refund.QrcRefund
import com.torlatro.sdk.feature.qrc.venmo.refund.VenmoQrcRefundFailureReason
import com.torlatro.sdk.ui.TorlatroResult
import kotlinx.parcelize.Parcelize

sealed class VenmoQrcRefundResult : Parcelable {

    /**
     * Gives "VenmoQrcRefundResult#Completed" or "#Failed" and leaves out the private refund or
     * reason.
     */
    override fun toString(): String = VenmoQrcRefundResult::class.java.simpleName +
        when (this) {
            is Completed -> "#Completed"
            is Failed -> "#Failed"
        }

    @Parcelize
    class Completed(private val refund: QrcRefund) : VenmoQrcRefundResult(), TorlatroResult.Completed<QrcRefund>

    @Parcelize
    class Failed(private val reason: VenmoQrcRefundFailureReason) : VenmoQrcRefundResult(), TorlatroResult.Failed
}
