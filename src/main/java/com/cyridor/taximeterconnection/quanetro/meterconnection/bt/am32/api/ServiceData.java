/*
 * Immutable holder of up to three optional integers that can cross process boundaries as a
 * Parcelable. A null field means the value is absent; the has methods report presence and the get
 * methods unbox it. writeToParcel and the Parcel constructor must handle the three ints in the
 * same order (first, second, third), with -1 standing for absent.
 */
package com.cyridor.taximeterconnection.quanetro.meterconnection.bt.am32.api;

import android.os.Parcel;
import android.os.Parcelable;

public final class ServiceData implements Parcelable {
    public static final Creator<ServiceData> CREATOR = new Creator<ServiceData>() {
        @Override
        public ServiceData createFromParcel(Parcel source) {
            return new ServiceData(source);
        }

        @Override
        public ServiceData[] newArray(int size) {
            return new ServiceData[size];
        }
    };
    private final Integer firstValue, secondValue, thirdValue;

    public ServiceData(Integer fv, Integer sv, Integer tv) {
        this.firstValue = fv;
        this.secondValue = sv;
        this.thirdValue = tv;
    }

    /**
     * This unboxes thirdValue, so it throws NullPointerException when hasThirdValue() is false.
     * The other two getters follow the same rule.
     */
    public int getThirdValue() {
        return thirdValue;
    }

    public int getSecondValue() {
        return secondValue;
    }

    public int getFirstValue() {
        return firstValue;
    }

    public boolean hasThirdValue() {
        return thirdValue != null;
    }

    public boolean hasSecondValue() {
        return secondValue != null;
    }

    public boolean hasFirstValue() {
        return firstValue != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Missing values are written as -1
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hasFirstValue() ? getFirstValue() : -1);
        dest.writeInt(hasSecondValue() ? getSecondValue() : -1);
        dest.writeInt(hasThirdValue() ? getThirdValue() : -1);
    }

    protected ServiceData(Parcel in) {
        int read1 = in.readInt();
        int read2 = in.readInt();
        int read3 = in.readInt();
        // Any negative int maps to null, not only -1, so a stored value of -5 comes back absent
        // after a round trip.
        firstValue = read1 >= 0 ? read1 : null;
        secondValue = read2 >= 0 ? read2 : null;
        thirdValue = read3 >= 0 ? read3 : null;
    }
}
