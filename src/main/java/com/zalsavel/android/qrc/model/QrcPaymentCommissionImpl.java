/*
 * Immutable payment commission with an optional amount, fee and rate, a currency and a nested
 * model. Only the fee has a getter; all fields travel through writeToParcel, and CommissionCreator
 * reads them back in the same order.
 */
package com.zalsavel.android.qrc.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class QrcPaymentCommissionImpl implements QrcPayment.Commission {

    public static final Creator<QrcPaymentCommissionImpl> CREATOR = new CommissionCreator();
    private final Long amount;
    private final Long fee;
    private final Double rate;
    private final String currency;
    /**
     * The model may be null and is parcelled with writeParcelable, so any Model implementation
     * with a CREATOR can be restored.
     */
    private final Model model;

    public QrcPaymentCommissionImpl(Long amount, Long fee, Double rate, String currency, Model model) {
        this.amount = amount;
        this.fee = fee;
        this.rate = rate;
        this.currency = currency;
        this.model = model;
    }

    @Override
    public Long getFee() {
        return fee;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boxed number writes flag 0 for null, or 1 and the value; a fee of 150 with null
        // amount and rate writes 0, 1, 150L, 0.
        if (amount == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeLong(amount);
        }

        if (fee == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeLong(fee);
        }

        if (rate == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeDouble(rate);
        }

        // Currency and model come last with no flags, because writeString and writeParcelable
        // encode null themselves.
        dest.writeString(currency);
        dest.writeParcelable(model, flags);
    }

    private static final class CommissionCreator implements Parcelable.Creator<QrcPaymentCommissionImpl> {
        @Override
        public QrcPaymentCommissionImpl createFromParcel(Parcel source) {
            // The arguments are read left to right in write order: amount, fee, rate, currency,
            // then model, with each flag 0 giving null.
            return new QrcPaymentCommissionImpl(source.readInt() == 0 ? null : Long.valueOf(source.readLong()),
                    source.readInt() == 0 ? null : Long.valueOf(source.readLong()),
                    source.readInt() == 0 ? null : Double.valueOf(source.readDouble()), source.readString(),
                    (Model) source.readParcelable(QrcPaymentCommissionImpl.class.getClassLoader()));
        }

        @Override
        public QrcPaymentCommissionImpl[] newArray(int size) {
            return new QrcPaymentCommissionImpl[size];
        }
    }
}
