/*
 * Contracts for QR checkout actions: every action has a payment type, a payment adds a UUID, the
 * checkout and an optional reference, and a refund adds a UUID, a reason, the refunded payment's
 * id and an amount.
 */
package com.torlatro.sdk.feature.qrc

import com.torlatro.sdk.feature.qrc.model.QrcCheckout
import com.torlatro.sdk.feature.qrc.model.QrcPaymentType
import com.torlatro.sdk.features.Action
import com.torlatro.sdk.features.Payment
import com.torlatro.sdk.features.Refund
import java.util.UUID

/**
 * Represents an action details for product qrc checkout
 */

interface QrcAction : Action {
    val type: QrcPaymentType

    interface QrcPayment : QrcAction, Payment {
        val uuid: UUID
        val checkout: QrcCheckout
        val reference: String?
    }

    interface QrcRefund : QrcAction, Refund {
        val uuid: UUID
        val refundReason: String
        val paymentId: String
        val amount: Long
    }
}
