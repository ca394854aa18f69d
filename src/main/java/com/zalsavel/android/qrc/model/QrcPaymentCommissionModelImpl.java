/*
 * Immutable commission model with an optional amount and an optional rate, parcelled with a
 * presence flag before each one. It has no getters, so its values are reachable only through its
 * Parcel form.
 */
package com.zalsavel.android.qrc.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class QrcPaymentCommissionModelImpl implements QrcPayment.Commission.Model {

    public static final Creator<QrcPaymentCommissionModelImpl> CREATOR = new CommissionModelCreator();
    /**
     * Both fields are boxed and may be null.
     */
    private final Long amount;
    private final Double rate;

    public QrcPaymentCommissionModelImpl(Long amount, Double rate) {
        this.amount = amount;
        this.rate = rate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null writes only 0; a value writes 1 then the value, so amount 10 with rate 0.5 writes
        // 1, 10L, 1, 0.5.
        if (amount == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeLong(amount);
        }

        if (rate == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeDouble(rate);
        }
    }

    private static final class CommissionModelCreator implements Parcelable.Creator<QrcPaymentCommissionModelImpl> {
        @Override
        public QrcPaymentCommissionModelImpl createFromParcel(Parcel source) {
            // The amount is read first and the rate second, matching the write order; both
            // ternaries map flag 0 to null despite their opposite tests.
            return new QrcPaymentCommissionModelImpl(source.readInt() == 0 ? null : Long.valueOf(source.readLong()),
                    source.readInt() != 0 ? Double.valueOf(source.readDouble()) : null);
        }

        @Override
        public QrcPaymentCommissionModelImpl[] newArray(int size) {
            return new QrcPaymentCommissionModelImpl[size];
        }
    }
}
