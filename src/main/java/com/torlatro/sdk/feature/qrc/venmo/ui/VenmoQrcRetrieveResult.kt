/*
 * Represents the three outcomes of retrieving a QR code payment as a parcelable sealed class, so a
 * result can travel in a Bundle between Android components. Completed wraps the payment payload,
 * Failed wraps a failure reason, and Canceled carries nothing.
 */
package com.torlatro.sdk.feature.qrc.venmo.ui

import android.os.Parcelable
import com.torlatro.sdk.feature.qrc.model.QrcPayment as QrcPaymentPayload
import com.torlatro.sdk.feature.qrc.venmo.refund.VenmoQrcRetrieveFailureReason
import com.torlatro.sdk.ui.TorlatroResult
import kotlinx.parcelize.Parcelize

sealed class VenmoQrcRetrieveResult : Parcelable {

    /**
     * Appends a case tag to the base class's simple name, so a failure prints as
     * "VenmoQrcRetrieveResult#Failed". The private payload and reason are left out, and any new
     * subclass needs a branch here for the when to compile.
     */
    override fun toString(): String = VenmoQrcRetrieveResult::class.java.simpleName +
        when (this) {
            is Completed -> "#Completed"
            is Failed -> "#Failed"
            is Canceled -> "#Canceled"
        }

    @Parcelize
    class Completed(private val payload: QrcPaymentPayload) : VenmoQrcRetrieveResult(), TorlatroResult.Completed<QrcPaymentPayload>

    @Parcelize
    class Failed(private val reason: VenmoQrcRetrieveFailureReason) : VenmoQrcRetrieveResult(), TorlatroResult.Failed

    /**
     * Carries no data and, unlike the other cases, implements no TorlatroResult type.
     */
    @Parcelize
    class Canceled : VenmoQrcRetrieveResult()

    companion object
}
