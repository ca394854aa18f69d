/*
 * Holds meter state as plain mutable values: setters store what they are given without checks or
 * synchronization, so callers keep the numbers consistent. Counts start at 0 and the state at
 * STANDING_STILL.
 */
package com.cyridor.common.data.quanetro;

/**
 * Pulse-based meter state updated by StandardMeteredFormula: fare in thousandths, pulses paid
 * for and pulses still prepaid in the current step.
 */
public class QuanetroModel {
    public enum MovingState {STANDING_STILL, MOVING}

    /**
     * Fare in thousandths of a unit, so 12500 means 12.5; the getter returns it unscaled.
     */
    private long fare;
    private double totalPulses;
    private double currentPurchasePulses;
    private MovingState movingState = MovingState.STANDING_STILL;

    public long getFareTimesThousand() {
        return fare;
    }

    public void setFare(long fareTimesThousand) {
        this.fare = fareTimesThousand;
    }

    public double getTotalPulses() {
        return totalPulses;
    }

    public void setTotalPulses(double totalPulses) {
        this.totalPulses = totalPulses;
    }

    public double getCurrentPurchasePulses() {
        return currentPurchasePulses;
    }

    public void setCurrentPurchasePulses(double currentPurchasePulses) {
        this.currentPurchasePulses = currentPurchasePulses;
    }

    public MovingState getMovingState() {
        return movingState;
    }

    public void setMovingState(MovingState movingState) {
        this.movingState = movingState;
    }
}
