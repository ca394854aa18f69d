package com.cyridor.taximeterconnection.quanetro.meterconnection.bt.pulsar2030.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The current trip as the Pulsar 2030 reports it. The getters are named after the TripInfo slots
 * they fill, as for the other meters: passengers carries the distance and waitingTime the fare;
 * this meter reports no extras (fare) or tax (distance), so those read 0.
 */
public class Pulsar2030Trip implements Parcelable {
    private int fare;
    private int distance;
    private int tariff;
    private int duration;
    private String description = "";

    public Pulsar2030Trip() {
    }

    public int getPassengers() {
        return distance;
    }

    public int getWaitingTime() {
        return fare;
    }

    public int getFare() {
        return 0;
    }

    public int getDistance() {
        return 0;
    }

    public int getTariff() {
        return tariff;
    }

    public int getDuration() {
        return duration;
    }

    public String getDescription() {
        return description;
    }

    public void setFare(int fare) {
        this.fare = fare;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setTariff(int tariff) {
        this.tariff = tariff;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public static final Creator<Pulsar2030Trip> CREATOR = new Creator<Pulsar2030Trip>() {
        @Override
        public Pulsar2030Trip createFromParcel(Parcel in) {
            return new Pulsar2030Trip(in);
        }

        @Override
        public Pulsar2030Trip[] newArray(int size) {
            return new Pulsar2030Trip[size];
        }
    };

    protected Pulsar2030Trip(Parcel in) {
        fare = in.readInt();
        distance = in.readInt();
        tariff = in.readInt();
        duration = in.readInt();
        description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fare);
        dest.writeInt(distance);
        dest.writeInt(tariff);
        dest.writeInt(duration);
        dest.writeString(description);
    }
}
