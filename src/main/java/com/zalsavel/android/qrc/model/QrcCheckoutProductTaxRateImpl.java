/*
 * Immutable product tax rate of a nullable name and a primitive rate, written to a Parcel as a
 * string then a double and read back in that order.
 */
package com.zalsavel.android.qrc.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class QrcCheckoutProductTaxRateImpl extends QrcCheckout.Product.TaxRate {
    public static final Creator<QrcCheckoutProductTaxRateImpl> CREATOR = new TaxRateCreator();
    private final String name;
    private final double rate;

    public QrcCheckoutProductTaxRateImpl(String name, double rate) {
        this.name = name;
        this.rate = rate;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public double getRate() {
        return rate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // No flags are needed: writeString stores null itself, and the rate always has a value.
        dest.writeString(name);
        dest.writeDouble(rate);
    }

    private static final class TaxRateCreator implements Parcelable.Creator<QrcCheckoutProductTaxRateImpl> {
        @Override
        public QrcCheckoutProductTaxRateImpl createFromParcel(Parcel source) {
            // Java evaluates these arguments left to right, so the name is read before the rate,
            // matching writeToParcel.
            return new QrcCheckoutProductTaxRateImpl(source.readString(), source.readDouble());
        }

        @Override
        public QrcCheckoutProductTaxRateImpl[] newArray(int size) {
            return new QrcCheckoutProductTaxRateImpl[size];
        }
    }
}
