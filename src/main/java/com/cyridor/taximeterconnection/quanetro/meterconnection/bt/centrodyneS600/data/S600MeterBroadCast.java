/*
 * Bundles the meter's four status ints (state, failure, mode, rate) with an S600Trip so they can
 * be logged or sent through a Parcel. Setters write fixed slots of values, whose indexes match
 * labels. writeToParcel emits the four status ints and then four trip fields. The Parcel
 * constructor reads them back in that exact order into a fresh S600Trip, so the trip's distance
 * and last slot are not carried.
 */
package com.cyridor.taximeterconnection.quanetro.meterconnection.bt.centrodyneS600.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Meter state broadcast together with the current trip data.
 */
public class S600MeterBroadCast implements Parcelable {

    /**
     * labels[i] names values[i] in toString, and the loop runs over values.length, so the two
     * arrays must stay the same length.
     */
    private static final String[] labels = {"State", "Failure", "Mode", "Rate"};
    private int[] values;
    private S600Trip trip;

    public S600MeterBroadCast() {
        values = new int[4];
        trip = new S600Trip();
    }

    public int getState() {
        return values[0];
    }

    public S600Trip getTrip() {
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

    public String toString(){
        String lineSeparator = System.getProperty("line.separator");
        StringBuffer sb = new StringBuffer("METER BROADCAST");
        sb.append(lineSeparator);
        for(int i=0; i< values.length; i++){
            sb.append(labels[i]+": "+values[i]);
            sb.append(lineSeparator);
    }
        sb.append(trip.toString());
        return sb.toString();
    }
    public static final Creator<S600MeterBroadCast> CREATOR = new Creator<S600MeterBroadCast>() {
        public S600MeterBroadCast createFromParcel(Parcel in) {
            return new S600MeterBroadCast(in);
        }

        public S600MeterBroadCast[] newArray(int size) {
            return new S600MeterBroadCast[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        for(int i = 0; i < values.length; i ++){
            dest.writeInt(values[i]);
        }
        if(trip != null){
            dest.writeInt(trip.getFare());
            dest.writeInt(trip.getExtras());
            dest.writeInt(trip.getTax());
            dest.writeInt(trip.getTaxMethod());
        }
    }

    public S600MeterBroadCast(Parcel source) {
        values = new int[4];
        for(int i = 0; i < values.length; i ++) {
            values[i] = source.readInt();
        }
        // trip is still null when this constructor runs, so a new S600Trip, with its defaults,
        // always receives the four values read next.
        if(trip == null){
            trip = new S600Trip();
        }
        // The order must mirror writeToParcel: fare, extras, tax, tax method.
        trip.setFare(source.readInt());
        trip.setExtras(source.readInt());
        trip.setTax(source.readInt());
        trip.setTaxMethod(source.readInt());

    }
}
