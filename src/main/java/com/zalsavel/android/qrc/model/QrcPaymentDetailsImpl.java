/*
 * Holds a reference string and optional coordinates as payment details, and returns the reference
 * as the description. It flattens both into an Android Parcel and rebuilds them through CREATOR:
 * first the reference, then an int flag, then the coordinates' own fields only when the flag is 1.
 */
package com.zalsavel.android.qrc.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class QrcPaymentDetailsImpl implements QrcPayment.Details {
    private final String reference;
    private final QrcCoordinates coordinates;

    public QrcPaymentDetailsImpl(final String reference, final QrcCoordinates coordinates) {
        this.reference = reference;
        this.coordinates = coordinates;
    }

    @Override
    public String getDescription() {
        return this.reference;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        parcel.writeString(this.reference);

        // The flag lets a null coordinates value survive the round trip, because createFromParcel
        // checks it before calling QrcCoordinates.CREATOR.
        if (this.coordinates == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            this.coordinates.writeToParcel(parcel, i);
        }
    }

    public static final Parcelable.Creator<QrcPaymentDetailsImpl> CREATOR = new Parcelable.Creator<QrcPaymentDetailsImpl>() {
        @Override
        public QrcPaymentDetailsImpl createFromParcel(final Parcel parcel) {
            // Java evaluates arguments left to right, so the string is read before the flag, which
            // matches the write order.
            return new QrcPaymentDetailsImpl(
                    parcel.readString(),
                    parcel.readInt() != 0 ? QrcCoordinates.CREATOR.createFromParcel(parcel) : null
            );
        }

        @Override
        public QrcPaymentDetailsImpl[] newArray(final int size) {
            return new QrcPaymentDetailsImpl[size];
        }
    };
}
