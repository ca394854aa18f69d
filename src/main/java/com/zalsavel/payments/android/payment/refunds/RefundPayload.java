/*
 * Parcelable bundle of refund identifiers: two numeric local values, a reference string and two
 * optional extra strings. The no-argument constructor fills the numbers with random values and the
 * reference with a random UUID string, and leaves the extras null. Writing and reading follow the
 * same order, two longs then three strings, and only the reference is required when reading.
 */
package com.zalsavel.payments.android.payment.refunds;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public final class RefundPayload implements Parcelable {
    final private long localId;
    final private long localCode;
    final private String reference;
    final private String extraOne;
    final private String extraTwo;

    /**
     * Refund payload constructor
     *
     * @param localId local id
     * @param localCode local code
     * @param reference refund reference.
     *      By default it is random UUID
     * @param extraOne extra one
     * @param extraTwo extra two
     */
    public RefundPayload(final long localId,
                         final long localCode,
                         final String reference,
                         final String extraOne,
                         final String extraTwo) {
        this.localId = localId;
        this.localCode = localCode;
        this.reference = reference;
        this.extraOne = extraOne;
        this.extraTwo = extraTwo;
    }

    /**
     * Refund payload
     */
    public RefundPayload() {
        // Math.random() lies in [0, 1), so scaling and truncation give 0 to 999. For example,
        // 0.4567 * 1000 = 456.7 becomes 456. Values can repeat across instances.
        this.localId = (long)(Math.random() * 1000);
        this.localCode = (long)(Math.random() * 1000);
        // A fresh random UUID in its 36-character text form, so references from this constructor
        // differ in practice.
        this.reference = UUID.randomUUID().toString();
        this.extraOne = null;
        this.extraTwo = null;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(final Parcel parcel, final int flags) {
        if (parcel == null) {
            throw new IllegalArgumentException();
        }

        parcel.writeLong(localId);
        parcel.writeLong(localCode);
        // The strings may be null; writeString records nulls so the reader sees them as null in
        // the same positions.
        parcel.writeString(reference);
        parcel.writeString(extraOne);
        parcel.writeString(extraTwo);
    }

    public RefundPayload(Parcel source) {
        final long localId = source.readLong();
        final long localCode = source.readLong();
        final String reference = source.readString();
        // Only the reference is required; the extras may come back null, matching the default
        // constructor, which sets them to null.
        if (reference == null) {
            throw new IllegalArgumentException("Broken parcel");
        }

        this.localId = localId;
        this.localCode = localCode;
        this.reference = reference;
        // The extras are read after the reference check, so they must stay the last two strings
        // written.
        this.extraOne = source.readString();
        this.extraTwo = source.readString();
    }

    public final static class RefundPayloadCreator implements Parcelable.Creator<RefundPayload> {
        private RefundPayloadCreator() {
        }

        public RefundPayload createFromParcel(Parcel source) {
            // A null source gives null; a parcel without a reference throws from the constructor
            // instead.
            return source != null ? new RefundPayload(source) : null;
        }

        public RefundPayload[] newArray(int size) {
            return new RefundPayload[size];
        }
    }

    public final static RefundPayloadCreator CREATOR = new RefundPayloadCreator();
}
