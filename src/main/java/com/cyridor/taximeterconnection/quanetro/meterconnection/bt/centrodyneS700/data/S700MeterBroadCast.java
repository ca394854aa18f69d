/*
 * Same shape as the S600 broadcast but for S700 trips: four status ints (state, failure, mode,
 * rate) plus an S700Trip. The parcel carries the status ints and then five trip fields: fare,
 * extras, MTA tax, tax and tax method. The Parcel constructor reads them back in the same order
 * into a new S700Trip, whose distance stays 0. toString prints the labelled status lines followed
 * by the trip's block.
 */
package com.cyridor.taximeterconnection.quanetro.meterconnection.bt.centrodyneS700.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Meter state broadcast together with the current trip data.
 */
public class S700MeterBroadCast implements Parcelable {

    /**
     * labels[i] names values[i]; toString loops over values.length, so the two arrays must keep
     * equal length.
     */
    private static final String[] labels = {"State", "Failure", "Mode", "Rate"};
    private int[] values;
    private S700Trip trip;

    public S700MeterBroadCast() {
        values = new int[4];
        trip = new S700Trip();
    }

    public int getState() {
        return values[0];
    }

    public S700Trip getTrip() {
        return trip;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setFailure(int failure) {
        values[1] = failure;
    }

    public void setRate(int rate) {
        values[3] = rate;
    }

    public void setState(int state) {
        values[0] = state;
    }

    public String toString() {
        String lineSeparator = System.getProperty("line.separator");
        StringBuffer sb = new StringBuffer("METER BROADCAST");
        sb.append(lineSeparator);
        for (int i = 0; i < values.length; i++) {
            sb.append(labels[i] + ": " + values[i]);
            sb.append(lineSeparator);
        }
        sb.append(trip.toString());
        return sb.toString();
    }

    public static final Creator<S700MeterBroadCast> CREATOR = new Creator<S700MeterBroadCast>() {
        public S700MeterBroadCast createFromParcel(Parcel in) {
            return new S700MeterBroadCast(in);
        }

        public S700MeterBroadCast[] newArray(int size) {
            return new S700MeterBroadCast[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        for (int i = 0; i < values.length; i++) {
            dest.writeInt(values[i]);
        }
        if (trip != null) {
            dest.writeInt(trip.getFare());
            dest.writeInt(trip.getExtras());
            dest.writeInt(trip.getMtaTax());
            dest.writeInt(trip.getTax());
            dest.writeInt(trip.getTaxMethod());
        }
    }

    public S700MeterBroadCast(Parcel source) {
        values = new int[4];
        for (int i = 0; i < values.length; i++) {
            values[i] = source.readInt();
        }
        // The field is always null at this point, so this always builds a fresh S700Trip to fill.
        if (trip == null) {
            trip = new S700Trip();
        }
        // There are five reads in the write order; adding a field on only one side shifts every
        // later value.
        trip.setFare(source.readInt());
        trip.setExtras(source.readInt());
        trip.setMtaTax(source.readInt());
        trip.setTax(source.readInt());
        trip.setTaxMethod(source.readInt());

    }
}
