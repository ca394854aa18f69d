/*
 * Immutable checkout-level discount holding an optional amount, an optional percentage and a
 * label. writeToParcel lays these out in a fixed order and its creator reads them back in the same
 * order.
 */
package com.zalsavel.android.qrc.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class QrcCheckoutDiscountImpl extends QrcCheckout.Discount {

    public static final Creator<QrcCheckoutDiscountImpl> CREATOR = new DiscountCreator();
    private final Long amount;
    private final Double percentage;
    private final String label;

    public QrcCheckoutDiscountImpl(Long amount, Double percentage, String label) {
        this.amount = amount;
        this.percentage = percentage;
        this.label = label;
    }

    @Override
    public Long getAmount() {
        return amount;
    }

    @Override
    public String getLabel() {
        return label;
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
        // Each nullable number is preceded by an int flag: 0 means null with nothing after it, 1
        // means the value follows; for example amount 500 writes 1 then 500L, while null writes
        // only 0.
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

        // The label is last, with no flag, because writeString stores null itself.
        dest.writeString(label);
    }

    private static final class DiscountCreator implements Parcelable.Creator<QrcCheckoutDiscountImpl> {
        @Override
        public QrcCheckoutDiscountImpl createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the reads run in write order: amount flag
            // and value, percentage flag and value, then label; both ternaries map flag 0 to null
            // despite their opposite tests.
            return new QrcCheckoutDiscountImpl(source.readInt() == 0 ? null : Long.valueOf(source.readLong()),
                    source.readInt() != 0 ? Double.valueOf(source.readDouble()) : null, source.readString());
        }

        @Override
        public QrcCheckoutDiscountImpl[] newArray(int size) {
            return new QrcCheckoutDiscountImpl[size];
        }
    }
}
