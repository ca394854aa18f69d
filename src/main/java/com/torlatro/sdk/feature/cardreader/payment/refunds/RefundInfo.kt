/*
 * Describes one refund request against a card payment: a refund id, an amount, the payment and a
 * transaction reference, all parcelled in a fixed order. Builder assembles one; it creates a fresh
 * id, sets the amount to the whole payment unless told otherwise, and requires a reference before
 * build succeeds.
 */
package com.torlatro.sdk.feature.cardreader.payment.refunds

import android.os.Parcel
import android.os.Parcelable
import com.torlatro.sdk.feature.cardreader.payment.TransactionReference
import java.util.UUID

/**
 * Refund information.
 *
 * @property refundId The ID of this refund.
 * @property amount The amount to refund.
 * @property cardPayment The card payment to refund.
 * @property reference The transaction reference of this refund.
 */
class RefundInfo(
    val refundId: UUID,
    val amount: Long,
    val cardPayment: CardPaymentPayload,
    val reference: TransactionReference
) : Parcelable {

    /**
     * The write order must match the Parcel constructor below: the id as a string, then the
     * amount, the payment and the reference.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(refundId.toString())
        dest.writeLong(amount)
        dest.writeParcelable(cardPayment, flags)
        dest.writeParcelable(reference, flags)
    }

    override fun describeContents() = 0

    /**
     * Any missing value throws IllegalArgumentException. A malformed id string also throws, from
     * UUID.fromString.
     */
    constructor(parcel: Parcel) : this(
        UUID.fromString(parcel.readString() ?: throw IllegalArgumentException("Broken parcel")),
        parcel.readLong(),
        parcel.readParcelable(CardPaymentPayload::class.java.classLoader)
            ?: throw IllegalArgumentException("Broken parcel"),
        parcel.readParcelable(TransactionReference::class.java.classLoader)
            ?: throw IllegalArgumentException("Broken parcel")
    )

    /**
     * cardPayment is compared with CardPaymentPayload's equals, which that class does not
     * override, so the comparison is by identity. A RefundInfo rebuilt from a parcel therefore
     * does not equal the one it was written from.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RefundInfo) return false

        if (refundId != other.refundId) return false
        if (amount != other.amount) return false
        if (cardPayment != other.cardPayment) return false
        if (reference != other.reference) return false

        return true
    }

    /**
     * Combines the same four fields that equals compares, using the usual 31 multiplier, so equal
     * instances hash alike.
     */
    override fun hashCode(): Int {
        var result = refundId.hashCode()
        result = 31 * result + amount.hashCode()
        result = 31 * result + cardPayment.hashCode()
        result = 31 * result + reference.hashCode()
        return result
    }

    override fun toString(): String {
        return "RefundInfo(id=$refundId, amount=$amount, cardPayment=$cardPayment, reference=$reference)"
    }

    companion object CREATOR : Parcelable.Creator<RefundInfo> {
        override fun createFromParcel(parcel: Parcel?): RefundInfo? =
            parcel?.let { RefundInfo(it) }

        override fun newArray(size: Int): Array<RefundInfo?> = arrayOfNulls(size)
    }

    /**
     * Each build call creates a new random refundId, so two builds from one builder give refunds
     * with different ids.
     */
    class Builder(private val cardPayment: CardPaymentPayload) {
        private var amount: Long? = null
        private var reference: TransactionReference? = null

        fun setAmount(amount: Long): Builder = apply { this.amount = amount }

        /**
         * The amount falls back to the full payment amount. For example, with a payment of 500,
         * build gives 500, while setAmount(200) gives 200. Calling build without setReference
         * throws IllegalArgumentException.
         */
        fun build() = RefundInfo(
            refundId = UUID.randomUUID(),
            amount = amount ?: cardPayment.amount,
            cardPayment = cardPayment,
            reference = reference ?: throw IllegalArgumentException("Transaction reference must be specified")
        )

        /**
         * Required before build; calling it again replaces the earlier reference.
         */
        fun setReference(reference: TransactionReference) =
            apply { this.reference = reference }
    }
}
