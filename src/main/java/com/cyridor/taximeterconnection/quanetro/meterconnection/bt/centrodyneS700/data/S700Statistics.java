/*
 * Holds the S700 meter's running totals in an eight-slot int array: distance unit, fare, extras,
 * tax, distance, paid distance, trip count and MTA tax, each set through its own setter. Only the
 * distance unit has a getter. toString prints every slot beside the label at the same index, and
 * the Parcel form writes and reads the eight ints in index order.
 */
package com.cyridor.taximeterconnection.quanetro.meterconnection.bt.centrodyneS700.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This Class contains the statistics data stored in the Meter
 */
public class S700Statistics implements Parcelable{

    /**
     * There are eight labels for eight slots. toString indexes labels by values.length, so adding
     * a slot without a label throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] labels = {
            "Distance Unit", "Total Fare", "Total Extras", "Total Tax", "Total Distance", "Total Paid Distance",
            "Total Trips", "MTA tax"
    };

    private int[] values;

    public S700Statistics(){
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

    public void setMtaTax(int mtaTax) {
        values[7] = mtaTax;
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
        for (int i=0; i<values.length; i++) {
            sb.append(labels[i] + ": " + values[i]);
            sb.append(lineSeparator);
        }
        return sb.toString();
    }
    public static final Creator<S700Statistics> CREATOR = new Creator<S700Statistics>() {
        public S700Statistics createFromParcel(Parcel in) {
            return new S700Statistics(in);
        }

        public S700Statistics[] newArray(int size) {
            return new S700Statistics[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        for(int i = 0; i < values.length; i ++){
            dest.writeInt(values[i]);
        }
    }

    public S700Statistics(Parcel source) {
        // The size must equal the eight ints that writeToParcel writes, or the object reads the
        // wrong number of ints.
        values = new int[8];
        for(int i = 0; i < values.length; i ++) {
            values[i] = source.readInt();
        }

    }
}
