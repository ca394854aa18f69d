/*
 * Immutable record of one refund: its UUID, amount, card payment payload and a transaction
 * reference, passable between processes as a Parcelable. writeToParcel and the Parcel constructor
 * must keep the same order: id as a string, amount as a long, then the payload and the reference
 * as nested Parcelables. Reading rejects a parcel whose id, payload or reference comes back null
 * by throwing IllegalArgumentException.
 */
package com.zalsavel.payments.android.payment.refunds;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalsavel.payments.android.payment.TransactionReference;

import java.util.UUID;

public final class RefundInfo implements Parcelable {
    private final UUID refundId;
    private final long amount;
    private final CardPaymentPayload payload;
    private final TransactionReference transactionReference;

    public RefundInfo(final UUID refundId,
                      final long amount,
                      final CardPaymentPayload payload,
                      final TransactionReference transactionReference) {
        this.refundId = refundId;
        this.amount = amount;
        this.payload = payload;
        this.transactionReference = transactionReference;
    }

    public final CardPaymentPayload getPayload() {
        return payload;
    }

    public final UUID getRefundId() {
        return refundId;
    }

    public final TransactionReference getTransactionReference() {
        return transactionReference;
    }

    public void writeToParcel(final Parcel parcel, final int flags) {
        // Unlike the RefundFailureReason subclasses, a null parcel throws instead of being
        // skipped.
        if (parcel == null) {
            throw new IllegalArgumentException();
        }

        // The UUID goes out in its canonical string form and is rebuilt with UUID.fromString,
        // which also throws IllegalArgumentException on a malformed string.
        parcel.writeString(refundId.toString());
        parcel.writeLong(amount);
        // writeParcelable stores the class name ahead of the object, which is why the reader
        // passes a class loader to readParcelable.
        parcel.writeParcelable(payload, flags);
        parcel.writeParcelable(transactionReference, flags);
    }

    public int describeContents() {
        return 0;
    }

    public final long getAmount() {
        return amount;
    }

    public RefundInfo(Parcel source) {
        String uuidString = source.readString();
        UUID refundId = uuidString != null ? UUID.fromString(uuidString) : null;
        if (refundId == null) {
            throw new IllegalArgumentException("Broken parcel");
        }
        // The amount is not checked; any long, including zero or a negative value, is accepted.
        long amount = source.readLong();
        CardPaymentPayload payload = source.readParcelable(CardPaymentPayload.class.getClassLoader());
        if (payload == null) {
            throw new IllegalArgumentException("Broken parcel");
        }
        TransactionReference transactionReference = source.readParcelable(TransactionReference.class.getClassLoader());
        if (transactionReference == null) {
            throw new IllegalArgumentException("Broken parcel");
        }

        // Fields are assigned only after all three checks pass, so a broken parcel never yields a
        // partly filled object.
        this.refundId = refundId;
        this.amount = amount;
        this.payload = payload;
        this.transactionReference = transactionReference;
    }

    public final static class RefundInfoCreator implements Parcelable.Creator<RefundInfo> {
        private RefundInfoCreator() {
        }

        public RefundInfo createFromParcel(Parcel source) {
            // A null source gives null. Otherwise a broken parcel's IllegalArgumentException
            // propagates out of createFromParcel.
            RefundInfo refundInfo = source != null ? new RefundInfo(source) : null;
            return refundInfo;
        }

        public RefundInfo[] newArray(int size) {
            return new RefundInfo[size];
        }
    }

    public final static RefundInfoCreator CREATOR = new RefundInfoCreator();
}
