/*
 * Holds the meter's running totals and carries them across Parcel boundaries. Setters fill the
 * fields one at a time, and only the unit type has a getter. writeToParcel and the Parcel
 * constructor handle the same seven ints in the same order, and CREATOR relies on that order to
 * rebuild the object.
 */
package com.cyridor.taximeterconnection.quanetro.meterconnection.bt.pulsar2030.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The meter's running totals (statistics report 'O'). Its leading digit is the distance unit:
 * 0 miles, anything else kilometres.
 */
public class Pulsar2030Statistics implements Parcelable {
    private int unitType;
    private int totalDistance;
    private int hiredDistance;
    private int totalTrips;
    private int totalFare;
    private int totalExtras;
    private int totalTime;

    public Pulsar2030Statistics() {
    }

    public int getUnitType() {
        return unitType;
    }

    /**
     * Stores the value that getUnitType returns.
     */
    public void setStatus(int unitType) {
        this.unitType = unitType;
    }

    public void setTotalDistance(int totalDistance) {
        this.totalDistance = totalDistance;
    }

    public void setHiredDistance(int hiredDistance) {
        this.hiredDistance = hiredDistance;
    }

    public void setTotalTrips(int totalTrips) {
        this.totalTrips = totalTrips;
    }

    public void setTotalFare(int totalFare) {
        this.totalFare = totalFare;
    }

    public void setTotalExtras(int totalExtras) {
        this.totalExtras = totalExtras;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public static final Creator<Pulsar2030Statistics> CREATOR = new Creator<Pulsar2030Statistics>() {
        @Override
        public Pulsar2030Statistics createFromParcel(Parcel in) {
            return new Pulsar2030Statistics(in);
        }

        @Override
        public Pulsar2030Statistics[] newArray(int size) {
            return new Pulsar2030Statistics[size];
        }
    };

    /**
     * The fields are read in exactly the order writeToParcel writes them. Changing one order
     * without the other shifts every following value into the wrong field.
     */
    protected Pulsar2030Statistics(Parcel in) {
        unitType = in.readInt();
        totalDistance = in.readInt();
        hiredDistance = in.readInt();
        totalTrips = in.readInt();
        totalFare = in.readInt();
        totalExtras = in.readInt();
        totalTime = in.readInt();
    }

    @Override
    public int describeContents() {
        // The return value is 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The unit type is written first, then the totals. Keep this order in step with the Parcel
        // constructor.
        dest.writeInt(unitType);
        dest.writeInt(totalDistance);
        dest.writeInt(hiredDistance);
        dest.writeInt(totalTrips);
        dest.writeInt(totalFare);
        dest.writeInt(totalExtras);
        dest.writeInt(totalTime);
    }
}
