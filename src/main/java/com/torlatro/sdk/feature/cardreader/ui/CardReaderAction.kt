/*
 * Defines the card reader feature's concrete actions as a sealed hierarchy, each written to a
 * Parcel and rebuilt by its own Creator. Every writeToParcel writes its fields in a fixed order,
 * and the matching createFromParcel reads them back in that same order, so both sides must change
 * together. Nullable primitives are stored as an int presence flag followed by the value. Nullable
 * strings and parcelables rely on the parcel's own null handling. Payment, DirectPair,
 * TippingSettings, Transaction and Refund define value equality over their fields, and their
 * hashCode folds the same fields with a factor of 31.
 */
package com.torlatro.sdk.feature.cardreader.ui

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.torlatro.sdk.feature.cardreader.payment.InternalTippingConfiguration
import com.torlatro.sdk.feature.cardreader.payment.TippingConfiguration
import com.torlatro.sdk.feature.cardreader.payment.TransactionReference
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import com.torlatro.sdk.features.Information

/**
 * Defines the request from the client to process with the feature.
 *
 * Options for a payment can be set in [TippingConfiguration].
 * The transaction reference text is given as a [TransactionReference].
 */
public sealed class CardReaderAction : CardAction {
    /**
     * Every subclass inherits this id, and none of the subclasses shown here overrides it.
     */
    override val featureId: String = CardReaderFeature.ID

    /**
     * Uses the validate default inherited through CardAction. Refund overrides this to apply the
     * CardRefund rule instead.
     */
    override fun validate(): Result<Unit> = super.validate()

    /**
     * An empty companion still gives callers a CardReaderAction.Companion receiver for extension
     * functions.
     */
    public companion object

    public object Settings : CardReaderAction(), Information {
        override fun describeContents(): Int = 0

        override fun writeToParcel(
            parcel: Parcel,
            flags: Int,
        ) {
            // The single int is only a placeholder. SettingsCreator reads and discards exactly one
            // int, so the two sides stay aligned in the parcel.
            parcel.writeInt(1)
        }

        public class SettingsCreator : Parcelable.Creator<Settings> {
            override fun createFromParcel(parcel: Parcel): Settings {
                // After the placeholder is consumed, the singleton itself is returned, so
                // unparcelling never creates a second Settings instance.
                parcel.readInt()
                return Settings
            }

            override fun newArray(size: Int): Array<Settings?> = arrayOfNulls(size)
        }

        @JvmField
        public val CREATOR: Parcelable.Creator<Settings> = SettingsCreator()
    }

    /**
     * The primary constructor takes the tipping options already in internal form, along with the
     * hasAlternatives flag that the public constructor cannot set.
     */
    public class Payment constructor(
        public override val reference: TransactionReference,
        public override val amount: Long,
        public override val tippingConfiguration: InternalTippingConfiguration?,
        public override val enableInstallments: Boolean,
        public val hasAlternatives: Boolean,
    ) : CardReaderAction(), CardAction.CardPayment, com.torlatro.sdk.features.Payment {
        /**
         * Converts the public TippingConfiguration with toInternalConfiguration, leaving null as
         * null, and always passes false for hasAlternatives.
         */
        public constructor(
            reference: TransactionReference,
            amount: Long,
            tippingConfiguration: TippingConfiguration?,
            enableInstallments: Boolean,
        ) :
            this(
                reference,
                amount,
                tippingConfiguration?.toInternalConfiguration(),
                enableInstallments,
                false,
            )

        override fun describeContents(): Int = 0

        /**
         * Compares all five fields. Keep this in step with hashCode, which folds the same five
         * fields.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Payment) return false

            if (reference != other.reference) return false
            if (amount != other.amount) return false
            if (tippingConfiguration != other.tippingConfiguration) return false
            if (enableInstallments != other.enableInstallments) return false

            return hasAlternatives == other.hasAlternatives
        }

        override fun hashCode(): Int {
            var result = reference.hashCode()
            result = 31 * result + amount.hashCode()
            result = 31 * result + (tippingConfiguration?.hashCode() ?: 0)
            // Each Boolean contributes 1 or 0. For example, enableInstallments true and
            // hasAlternatives false gives result*31+1, then that value *31+0.
            result = 31 * result + (if (enableInstallments) 1 else 0)
            result = 31 * result + (if (hasAlternatives) 1 else 0)
            return result
        }

        override fun toString(): String = "Payment(reference=$reference, amount=$amount, tippingConfiguration=$tippingConfiguration, enableInstallments=$enableInstallments, hasAlternatives=$hasAlternatives)"

        override fun writeToParcel(
            parcel: Parcel,
            flags: Int,
        ) {
            // This write order (reference, amount, tipping, installments, alternatives) is the
            // exact read order in PaymentCreator. Reordering either side makes later fields read
            // the wrong bytes.
            parcel.writeParcelable(reference, flags)
            parcel.writeLong(amount)
            // A null tipping configuration goes through writeParcelable's null marker and comes
            // back as null from readParcelable.
            parcel.writeParcelable(tippingConfiguration, flags)
            // Booleans are stored as 0 or 1, and the creator treats any non-zero int as true.
            parcel.writeInt(if (enableInstallments) 1 else 0)
            parcel.writeInt(if (hasAlternatives) 1 else 0)
        }

        public class PaymentCreator : Parcelable.Creator<Payment> {
            /**
             * Named arguments are evaluated in the order written, which matches the write order. A
             * reference that reads back as null throws at the !!.
             */
            override fun createFromParcel(parcel: Parcel): Payment = Payment(
                reference = parcel.readParcelable(Payment::class.java.classLoader)!!,
                amount = parcel.readLong(),
                tippingConfiguration = parcel.readParcelable(Payment::class.java.classLoader),
                enableInstallments = parcel.readInt() != 0,
                hasAlternatives = parcel.readInt() != 0,
            )

            override fun newArray(size: Int): Array<Payment?> = arrayOfNulls(size)
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<Payment> = PaymentCreator()
        }
    }

    /**
     * Carries only a Uri, so equality, hashing and parcelling all depend on that one field.
     */
    public class DirectPair(public val uri: Uri) : CardReaderAction(), Information {
        override fun describeContents(): Int = 0

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DirectPair) return false

            if (uri != other.uri) return false

            return true
        }

        override fun hashCode(): Int {
            return uri.hashCode()
        }

        override fun toString(): String {
            return "DirectPair(uri=$uri)"
        }

        override fun writeToParcel(
            parcel: Parcel,
            flags: Int,
        ) {
            // The creator requires this Uri to read back non-null.
            parcel.writeParcelable(uri, flags)
        }

        public class DirectPairCreator : Parcelable.Creator<DirectPair> {
            override fun createFromParcel(parcel: Parcel): DirectPair = DirectPair(
                uri = parcel.readParcelable(DirectPair::class.java.classLoader)!!,
            )

            override fun newArray(size: Int): Array<DirectPair?> = arrayOfNulls(size)
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<DirectPair> = DirectPairCreator()
        }
    }

    /**
     * The marketUri and showRefundTipToggle arguments default to null when omitted.
     */
    public class TippingSettings(
        public val readerModel: ReaderModel,
        public val marketUri: String? = null,
        public val showRefundTipToggle: Boolean? = null,
    ) : CardReaderAction(), Information {
        /**
         * Defaults to ReaderModel.MirivoV3 with marketUri and showRefundTipToggle both null.
         */
        public constructor() : this(ReaderModel.MirivoV3)

        override fun describeContents(): Int = 0

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TippingSettings) return false

            if (readerModel != other.readerModel) return false
            if (marketUri != other.marketUri) return false
            if (showRefundTipToggle != other.showRefundTipToggle) return false

            return true
        }

        override fun hashCode(): Int {
            var result = readerModel.hashCode()
            result = 31 * result + (marketUri?.hashCode() ?: 0)
            result = 31 * result + (showRefundTipToggle?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String =
            "TippingSettings(readerModel=$readerModel, marketUri=$marketUri, showRefundTipToggle=$showRefundTipToggle)"

        override fun writeToParcel(
            parcel: Parcel,
            flags: Int,
        ) {
            // Write order is readerModel, then marketUri, then the toggle. TippingSettingsCreator
            // reads them in that same sequence.
            parcel.writeParcelable(readerModel, flags)
            parcel.writeString(marketUri)
            // The nullable Boolean becomes a presence flag plus a value: null writes [0], true
            // writes [1, 1] and false writes [1, 0].
            if (showRefundTipToggle == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(if (showRefundTipToggle) 1 else 0)
            }
        }

        public class TippingSettingsCreator : Parcelable.Creator<TippingSettings> {
            override fun createFromParcel(parcel: Parcel): TippingSettings {
                // The toggle expression reads the second int only when the flag is non-zero, so
                // the null case consumes exactly one int, matching writeToParcel.
                return TippingSettings(
                    readerModel = parcel.readParcelable(TippingSettings::class.java.classLoader)!!,
                    marketUri = parcel.readString(),
                    showRefundTipToggle = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                )
            }

            override fun newArray(size: Int): Array<TippingSettings?> = arrayOfNulls(size)
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<TippingSettings> = TippingSettingsCreator()
        }
    }

    /**
     * The referenceId is private and leaves the object only through toString, the parcel and
     * retrieve.
     */
    public class Transaction(private val referenceId: String) :
        CardReaderAction(),
        com.torlatro.sdk.features.Transaction {
        override fun describeContents(): Int = 0

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Transaction) return false

            if (referenceId != other.referenceId) return false

            return true
        }

        override fun hashCode(): Int {
            return referenceId.hashCode()
        }

        override fun toString(): String {
            return "Transaction(referenceId=$referenceId)"
        }

        /** Looks up the card payment made under this reference at the backend of [refunds]. */
        internal fun retrieve(
            refunds: com.torlatro.sdk.feature.cardreader.payment.refunds.RefundsManager,
            callback: com.torlatro.sdk.feature.cardreader.payment.refunds.RefundsManager.Callback<
                com.torlatro.sdk.feature.cardreader.payment.refunds.CardPaymentPayload,
                com.torlatro.sdk.feature.cardreader.payment.refunds.RetrieveCardPaymentFailureReason>,
        ) = refunds.retrieve(referenceId, callback)

        override fun writeToParcel(
            parcel: Parcel,
            flags: Int,
        ) {
            // Only the reference id is written, and TransactionCreator requires it to read back
            // non-null.
            parcel.writeString(referenceId)
        }

        public class TransactionCreator : Parcelable.Creator<Transaction> {
            override fun createFromParcel(parcel: Parcel): Transaction = Transaction(
                referenceId = parcel.readString()!!,
            )

            override fun newArray(size: Int): Array<Transaction?> = arrayOfNulls(size)
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<Transaction> = TransactionCreator()
        }
    }

    public class Refund(
        public override val refundReference: TransactionReference,
        public override val amount: Long,
        public override val paymentReferenceId: String?,
        public val receiptNumber: String?,
        public val taxAmount: Long?,
    ) : CardReaderAction(), CardAction.CardRefund, com.torlatro.sdk.features.Refund {
        /**
         * CardReaderAction and CardRefund both supply validate, so this override must pick one. It
         * picks CardRefund's rule, which fails when paymentReferenceId is null.
         */
        override fun validate(): Result<Unit> = super<CardAction.CardRefund>.validate()
        override fun describeContents(): Int = 0

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Refund) return false

            if (refundReference != other.refundReference) return false
            if (amount != other.amount) return false
            if (paymentReferenceId != other.paymentReferenceId) return false
            if (receiptNumber != other.receiptNumber) return false
            if (taxAmount != other.taxAmount) return false

            return true
        }

        /**
         * Folds the same five fields that equals compares, with nullable fields contributing 0
         * when null.
         */
        override fun hashCode(): Int {
            var result = refundReference.hashCode()
            result = 31 * result + amount.hashCode()
            result = 31 * result + (paymentReferenceId?.hashCode() ?: 0)
            result = 31 * result + (receiptNumber?.hashCode() ?: 0)
            result = 31 * result + (taxAmount?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String = "Refund(refundReference=$refundReference, amount=$amount, paymentReferenceId=$paymentReferenceId, receiptNumber=$receiptNumber, taxAmount=$taxAmount)"

        override fun writeToParcel(
            parcel: Parcel,
            flags: Int,
        ) {
            // The write order here is refundReference, amount, paymentReferenceId, receiptNumber,
            // then taxAmount. RefundCreator reads them back in that order.
            parcel.writeParcelable(refundReference, flags)
            parcel.writeLong(amount)
            // writeString accepts null for both nullable strings, and readString returns null for
            // them.
            parcel.writeString(paymentReferenceId)
            parcel.writeString(receiptNumber)
            parcel.apply {
                // The nullable Long becomes a flag plus a value. For example, a taxAmount of 150
                // writes int 1 then long 150, while null writes only int 0.
                if (taxAmount == null) {
                    writeInt(0)
                } else {
                    writeInt(1)
                    writeLong(taxAmount)
                }
            }
        }

        public class RefundCreator : Parcelable.Creator<Refund> {
            /**
             * For taxAmount, the creator reads the long only after a non-zero flag. This keeps the
             * parcel position aligned with writeToParcel.
             */
            override fun createFromParcel(parcel: Parcel): Refund = Refund(
                refundReference = parcel.readParcelable(Refund::class.java.classLoader)!!,
                amount = parcel.readLong(),
                paymentReferenceId = parcel.readString(),
                receiptNumber = parcel.readString(),
                taxAmount = if (parcel.readInt() == 0) null else parcel.readLong(),
            )

            override fun newArray(size: Int): Array<Refund?> = arrayOfNulls(size)
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<Refund> = RefundCreator()
        }
    }
}
