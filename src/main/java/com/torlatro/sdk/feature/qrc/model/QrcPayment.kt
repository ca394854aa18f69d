package com.torlatro.sdk.feature.qrc.model

import android.os.Parcelable

/**
 * Parcelable payment record; apart from the amount, reference and description its parsed values
 * may be absent (null).
 */
interface QrcPayment : Parcelable {
    val reference: String
    val amount: Long
    val currency: String?
    val type: String?
    val details: Details?
    val commission: Commission?
    val description: String

    interface Details : Parcelable {
        val transactionId: String?
    }

    interface Commission : Parcelable {
        val fee: Long?

        interface Model : Parcelable
    }
}
