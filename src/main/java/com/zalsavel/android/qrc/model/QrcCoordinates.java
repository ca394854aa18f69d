/*
 * Immutable latitude and longitude pair that is parcelled as two doubles, latitude first.
 */
package com.zalsavel.android.qrc.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class QrcCoordinates implements Parcelable {
    public static final Creator<QrcCoordinates> CREATOR = new CoordinatesCreator();
    private final double latitude;
    private final double longitude;

    public QrcCoordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields have no flags, so both are always written, even when zero.
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    private static final class CoordinatesCreator implements Parcelable.Creator<QrcCoordinates> {
        @Override
        public QrcCoordinates createFromParcel(Parcel source) {
            // The first readDouble call is evaluated first and becomes latitude, matching the
            // write order; swapping the writes would swap the coordinates.
            return new QrcCoordinates(source.readDouble(), source.readDouble());
        }

        @Override
        public QrcCoordinates[] newArray(int size) {
            return new QrcCoordinates[size];
        }
    }
}
