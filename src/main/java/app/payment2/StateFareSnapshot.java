/*
 * Serves the fare view from one CoreMeterState that setState stores, with no model, tariff or
 * rules behind it. Tariff fields, rules and movement type come back as null. Paid wait time, wait
 * fare, traffic fare, wait distance and tariff index come back as 0.
 */
package app.payment2;

import com.cyridor.common.quanetro.core.CoreMeterState;

import app.pricing.RateDescriptor;

public class StateFareSnapshot implements FareView {

    /**
     * It is null until setState, so every getter that reads it throws before then.
     */
    CoreMeterState state;
    private final long tripId;

    private final FareSnapshot.Settings2 settings;

    public StateFareSnapshot(final long tripId, final FareSnapshot.Settings2 settings) {
        this.tripId = tripId;
        this.settings = settings;
    }

    @Override
    public String getTariffCode() {
        return null;
    }

    @Override
    public long getPaidWaitTime() {
        return 0;
    }

    @Override
    public long getRoundedTotalFare() {
        // Returns the state's total counter as it stands, without the rounding step or the
        // run-plus-wait sum that FareSnapshot uses.
        return state.total_counter.fare;
    }

    @Override
    public CoreMeterState.MovementType getMovementType() {
        return null;
    }

    @Override
    public long getWaitFare() {
        return 0;
    }

    @Override
    public double getPauseDistanceKm() {
        return this.state.mode_counters.get(CoreMeterState.Mode.pause).distance / 1000.0;
    }

    @Override
    public long getTotalTime() {
        // Counts run mode time only, because this class has no paid wait time to add.
        return state.mode_counters.get(CoreMeterState.Mode.run).time;
    }

    @Override
    public String getCurrency() {
        return settings.currency;
    }

    @Override
    public CoreMeterState.Mode getMode() {
        return this.state.mode;
    }

    @Override
    public RateDescriptor getRules() {
        return null;
    }

    @Override
    public boolean isInitialized() {
        // This is the only guard the getters have, since each one that reads the state assumes it
        // is set.
        return state != null;
    }

    @Override
    public String getLabel() {
        return settings.label;
    }

    @Override
    public int getTariffIndex() {
        return 0;
    }

    @Override
    public long getTrafficFare() {
        return 0;
    }

    @Override
    public long getFareWithMinimum() {
        // Applies no minimum, so this returns the same value as getRoundedTotalFare.
        return getRoundedTotalFare();
    }

    @Override
    public CoreMeterState getState() {
        return state;
    }

    @Override
    public long getTripId() {
        return tripId;
    }

    @Override
    public long getPauseTime() {
        return this.state.mode_counters.get(CoreMeterState.Mode.pause).time;
    }

    @Override
    public double getRunDistanceKm() {
        return this.state.mode_counters.get(CoreMeterState.Mode.run).distance / 1000.0;
    }

    @Override
    public double getWaitDistanceKm() {
        return 0;
    }

    @Override
    public long getMovingFare() {
        return this.state.movement_counters.get(CoreMeterState.MovementType.moving).fare;
    }

    @Override
    public String getTariffName() {
        return null;
    }

    /**
     * Replaces the stored state, and every later call reads the new state.
     */
    public void setState(CoreMeterState state) {
        this.state = state;
    }
}
