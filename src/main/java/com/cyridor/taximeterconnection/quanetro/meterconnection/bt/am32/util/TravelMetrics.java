/*
 * Immutable pair of an int count and a long timestamp that Android can pass between components as
 * a Parcelable. CREATOR rebuilds an instance through the Parcel constructor, which must read the
 * int before the long, the order writeToParcel writes them.
 */
package com.cyridor.taximeterconnection.quanetro.meterconnection.bt.am32.util;

import android.os.Parcel;
import android.os.Parcelable;

public final class TravelMetrics implements Parcelable {
    public static final Creator<TravelMetrics> CREATOR = new Creator<TravelMetrics>() {
        @Override
        public TravelMetrics createFromParcel(Parcel source) {
            return new TravelMetrics(source);
        }

        @Override
        public TravelMetrics[] newArray(int size) {
            return new TravelMetrics[size];
        }
    };
    private final int count;
    private final long timestamp;

    public TravelMetrics(int count, long timestamp) {
        this.count = count;
        this.timestamp = timestamp;
    }

    public int getCount() {
        return count;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        dest.writeLong(timestamp);
    }

    /**
     * Reads follow writeToParcel's order; swapping the int and long reads would return wrong
     * values for both.
     */
    protected TravelMetrics(Parcel in) {
        this.count = in.readInt();
        this.timestamp = in.readLong();
    }
}
