/*
 * Holds one trip's figures in a six-slot int array: fare, extras, distance, tax, tax method and
 * time, in that index order. Getters and setters address fixed slots, and toString prints the
 * first five with their labels. The Parcel form writes and reads all six ints by index.
 */
package com.cyridor.taximeterconnection.quanetro.meterconnection.bt.centrodyneS600.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This Class contains the trip data stored in the Meter
 */
public class S600Trip implements Parcelable {

    /**
     * There are five labels for six slots; toString stops at labels.length, so the time slot is
     * left out of the printout.
     */
    private static final String[] labels = {
            "Fare", "Extras", "Distance", "Tax", "Tax Method"
    };

    private int[] values;

    public S600Trip() {
        // New trips start at zero except the time slot, which defaults to 1. S600MeterBroadCast
        // does not parcel distance or time, so those keep these defaults after unparceling.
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

    public int getTax() {
        return values[3];
    }

    public int getTaxMethod() {
        return values[4];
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

    public void setTax(int tax) {
        values[3] = tax;
    }

    public void setTaxMethod(int method) {
        values[4] = method;
    }

    public void setTime(int time) {
        values[5] = time;
    }

    public String toString(){
        String lineSeparator = System.getProperty("line.separator");
        StringBuffer sb = new StringBuffer("TRIP");
        sb.append(lineSeparator);
        for (int i=0; i<labels.length; i++) {
            sb.append(labels[i] + ": " + values[i]);
            sb.append(lineSeparator);
        }
        return sb.toString();
    }
    public static final Creator<S600Trip> CREATOR = new Creator<S600Trip>() {
        public S600Trip createFromParcel(Parcel in) {
            return new S600Trip(in);
        }

        public S600Trip[] newArray(int size) {
            return new S600Trip[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        for(int i = 0; i < values.length; i ++){
            dest.writeInt(values[i]);
        }
    }

    public S600Trip(Parcel source) {
        // The size must match the six ints that writeToParcel writes.
        values = new int[6];
        for(int i = 0; i < values.length; i ++) {
            values[i] = source.readInt();
        }

    }
}
