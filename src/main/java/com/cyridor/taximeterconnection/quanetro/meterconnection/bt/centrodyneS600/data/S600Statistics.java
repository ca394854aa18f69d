/*
 * Holds the meter's running totals in a fixed eight-slot int array, with each setter writing one
 * slot: distance unit, fare, extras, tax, distance, paid distance and trip count. toString prints
 * the seven labelled slots. The Parcel form writes and reads all eight ints in index order, so
 * slot 7, which no setter writes, still round-trips.
 */
package com.cyridor.taximeterconnection.quanetro.meterconnection.bt.centrodyneS600.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This Class contains the statistics data stored in the Meter
 */
public class S600Statistics  implements Parcelable{

    /**
     * Labels cover indexes 0 to 6 only; toString loops over labels.length, so values[7] is never
     * printed.
     */
    private static final String[] labels = {
            "Distance Unit", "Total Fare", "Total Extras", "Total Tax", "Total Distance", "Total Paid Distance",
            "Total Trips"
    };

    private int[] values;

    public S600Statistics(){
        // This array has eight slots, one more than labels. writeToParcel and the Parcel
        // constructor both depend on this size, and changing it in one place but not the other
        // breaks unparceling.
        values = new int[8];
    }

    public int getDistanceUnit() {return values[0];}

    public void setDistanceUnit(int unit){
        values[0] = unit;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public void setTotalDistance(int total) {
        values[4] = total;
    }

    public void setTotalExtras(int totalExtras) {
        values[2] = totalExtras;
    }

    public void setTotalFare(int totalFare) {
        values[1] = totalFare;
    }

    public void setTotalPaidDistance(int totalPaidDistance) {
        values[5] = totalPaidDistance;
    }

    public void setTotalTax(int totalTax) {
        values[3] = totalTax;
    }

    public void setTotalTrips(int totalTrips) {
        values[6] = totalTrips;
    }

    public String toString(){
        String lineSeparator = System.getProperty("line.separator");
        StringBuffer sb = new StringBuffer("STATISTICS");
        sb.append(lineSeparator);
        for (int i=0; i<labels.length; i++) {
            sb.append(labels[i] + ": " + values[i]);
            sb.append(lineSeparator);
        }
        return sb.toString();
    }
    public static final Parcelable.Creator<S600Statistics> CREATOR = new Parcelable.Creator<S600Statistics>() {
        public S600Statistics createFromParcel(Parcel in) {
            return new S600Statistics(in);
        }

        public S600Statistics[] newArray(int size) {
            return new S600Statistics[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        for(int i = 0; i < values.length; i ++){
            dest.writeInt(values[i]);
        }
    }

    public S600Statistics(Parcel source) {
        values = new int[8];
        for(int i = 0; i < values.length; i ++) {
            values[i] = source.readInt();
        }

    }
}
