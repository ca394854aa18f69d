/*
 * Holds one S700 trip's figures in six int slots: fare, extras, distance, MTA tax, tax and tax
 * method. Getters and setters address fixed indexes, and toString prints each slot beside the
 * label at the same index. The Parcel form writes and reads all six ints in index order.
 */
package com.cyridor.taximeterconnection.quanetro.meterconnection.bt.centrodyneS700.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This Class contains the trip data stored in the Meter
 */
public class S700Trip implements Parcelable {

    /**
     * Six labels match six slots, and toString loops over values.length, so both arrays must grow
     * together.
     */
    private static final String[] labels = {
            "Fare", "Extras", "Distance", "MTA Tax", "Tax", "Tax Method"
    };

    private int[] values;

    public S700Trip() {
        // Every slot starts at 0 except tax method, which defaults to 1. When S700MeterBroadCast
        // unparcels a trip, distance keeps this 0 because the broadcast does not carry it.
        values = new int[]{0, 0, 0, 0, 0, 1};

    }

    public int getDistance() {
        return values[2];
    }

    public int getExtras() {
        return values[1];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getFare() {
        return values[0];
    }

    public int getMtaTax() {
        return values[3];
    }

    public int getTax() {
        return values[4];
    }

    public int getTaxMethod() {
        return values[5];
    }

    public void setDistance(int distance) {
        values[2] = distance;
    }

    public void setExtras(int extras) {
        values[1] = extras;
    }

    public void setFare(int fare) {
        values[0] = fare;
    }

    public void setMtaTax(int mtaTax) {
        values[3] = mtaTax;
    }

    public void setTax(int tax) {
        values[4] = tax;
    }

    public void setTaxMethod(int method) {
        values[5] = method;
    }

    public String toString(){
        String lineSeparator = System.getProperty("line.separator");
        StringBuffer sb = new StringBuffer("TRIP");
        sb.append(lineSeparator);
        for (int i=0; i<values.length; i++) {
            sb.append(labels[i] + ": " + values[i]);
            sb.append(lineSeparator);
        }
        return sb.toString();
    }
    public static final Creator<S700Trip> CREATOR = new Creator<S700Trip>() {
        public S700Trip createFromParcel(Parcel in) {
            return new S700Trip(in);
        }

        public S700Trip[] newArray(int size) {
            return new S700Trip[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        for(int i = 0; i < values.length; i ++){
            dest.writeInt(values[i]);
        }
    }

    public S700Trip(Parcel source) {
        // This must match the six writes above. The order here is index order, not the order
        // S700MeterBroadCast uses.
        values = new int[6];
        for(int i = 0; i < values.length; i ++) {
            values[i] = source.readInt();
        }

    }
}
