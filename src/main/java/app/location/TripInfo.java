/*
 * Mutable fare details of a trip: fare amount, waiting time, duration, distance with its unit,
 * passenger count, extras count and value, and free-form string extras.
 */
package app.location;

import java.util.HashMap;
import java.util.Map;

public class TripInfo {
    final Map<String, String> extras = new HashMap<>();
    private int fareAmount;
    private int waitingTime;
    private long duration;
    private int distance;

    private int passengers;
    /**
     * Distance defaults to kilometres; the unit's toString gives its symbol, "Km" or "mi".
     */
    private DistanceUnit unit = DistanceUnit.KM;

    private int extraCount;
    /**
     * Starts at -1, while every other number starts at 0; only setExtraValue changes it.
     */
    private int extraValue = -1;

    public int getPassengers() {
        return passengers;
    }

    public DistanceUnit getUnit() {
        return unit;
    }

    public int getFareAmount() {
        return fareAmount;
    }

    public int getWaitingTime() {
        return waitingTime;
    }

    public int getDistance() {
        return distance;
    }

    public int getExtraCount() {
        return extraCount;
    }

    /**
     * The map is a HashMap, so a repeated key replaces the earlier value, and null keys and values
     * are accepted.
     */
    public void putExtra(String key, String value) {
        extras.put(key, value);
    }

    public void setPassengers(int passengers) {
        this.passengers = passengers;
    }

    public void setUnit(DistanceUnit unit) {
        this.unit = unit;
    }

    public void setFareAmount(int fareAmount) {
        this.fareAmount = fareAmount;
    }

    public void setWaitingTime(int waitingTime) {
        this.waitingTime = waitingTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setExtraValue(int extraValue) {
        this.extraValue = extraValue;
    }

    public void setExtraCount(int extraCount) {
        this.extraCount = extraCount;
    }

    public enum DistanceUnit {
        MILES("mi"), KM("Km");

        private String symbol;

        DistanceUnit(String symbol) {
            this.symbol = symbol;
        }

        @Override
        public String toString() {
            return this.symbol;
        }
    }
}
