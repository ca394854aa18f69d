package com.torlatro.sdk.feature.qrc.model

import android.os.Parcelable

/**
 * Parcelable payment record; the commission fee is the only nullable value it holds.
 */
internal interface QrcPayment : Parcelable {
    val reference: String
    val amount: Long
    val currency: String
    val type: String
    val details: Details
    val commission: Commission
    val description: String

    interface Details : Parcelable {
        val transactionId: String
    }

    interface Commission : Parcelable {
        val fee: Long?

        interface Model : Parcelable
    }
}
