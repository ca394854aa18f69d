/*
 * Describes whether a refund covers the whole amount (Full, a singleton) or a given long amount
 * (Partial). Each case is Parcelable, so it can be passed between components.
 */
package com.zalsavel.android.qrc.refund;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class RefundType implements Parcelable {

    public static final class Full extends RefundType {

        public static final Full INSTANCE = new Full();

        public static final Parcelable.Creator<Full> CREATOR = new Full.FullCreator();

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(1);
        }

        public final static class FullCreator implements Parcelable.Creator<Full> {

            @Override
            public final Full createFromParcel(Parcel source) {
                source.readInt();
                // Returning INSTANCE keeps Full a singleton after a parcel round trip, so
                // comparison against Full.INSTANCE by reference keeps working.
                return INSTANCE;
            }

            @Override
            public final Full[] newArray(int size) {
                return new Full[size];
            }

        }

        private Full() {
            // Passing null selects the base's one-argument marker constructor.
            super(null);
        }

    }

    public static final class Partial extends RefundType {

        private final long amount;

        public static final Parcelable.Creator<Partial> CREATOR = new Partial.PartialCreator();

        /**
         * No range check: any long, including zero or a negative value, is stored as given.
         */
        public Partial(long amount) {
            super(null);
            this.amount = amount;
        }

        public final long getAmount() {
            return amount;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The amount is the whole parcel payload, with no marker int, and PartialCreator reads
            // it back with readLong; for example, Partial(1500) round-trips to 1500.
            dest.writeLong(this.amount);
        }

        public final static class PartialCreator implements Parcelable.Creator<Partial> {

            @Override
            public final Partial createFromParcel(Parcel source) {
                return new Partial(source.readLong());
            }

            @Override
            public final Partial[] newArray(int size) {
                return new Partial[size];
            }

        }

    }

    private RefundType() {
    }

    public RefundType(DefaultConstructorMarker marker) {
        this();
    }

}
