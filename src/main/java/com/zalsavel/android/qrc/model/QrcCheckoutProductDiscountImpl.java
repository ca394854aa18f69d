/*
 * Immutable per-product discount with an optional amount and an optional percentage, both flagged
 * in the Parcel so either can be null.
 */
package com.zalsavel.android.qrc.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class QrcCheckoutProductDiscountImpl extends QrcCheckout.Product.Discount {

    public static final Creator<QrcCheckoutProductDiscountImpl> CREATOR = new ProductDiscountCreator();
    private final Long amount;
    private final Double percentage;

    public QrcCheckoutProductDiscountImpl(Long amount, Double percentage) {
        this.amount = amount;
        this.percentage = percentage;
    }

    @Override
    public Long getAmount() {
        return amount;
    }

    @Override
    public Double getPercentage() {
        return percentage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flag 0 alone stands for null and flag 1 is followed by the value, so amount 200 with no
        // percentage writes 1, 200L, 0.
        if (amount == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeLong(amount);
        }

        if (percentage == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeDouble(percentage);
        }
    }

    private static final class ProductDiscountCreator implements Parcelable.Creator<QrcCheckoutProductDiscountImpl> {
        @Override
        public QrcCheckoutProductDiscountImpl createFromParcel(Parcel source) {
            // Arguments are read left to right, amount first and percentage second, matching the
            // write order; both ternaries turn flag 0 into null.
            return new QrcCheckoutProductDiscountImpl(source.readInt() == 0 ? null : Long.valueOf(source.readLong()),
                    source.readInt() != 0 ? Double.valueOf(source.readDouble()) : null);
        }

        @Override
        public QrcCheckoutProductDiscountImpl[] newArray(int size) {
            return new QrcCheckoutProductDiscountImpl[size];
        }
    }
}
