/*
 * Computes fare figures for one trip from a meter model's live state, a tariff, rate rules and
 * per-trip settings. The trip id and settings are set in the constructor, but the model, rules and
 * tariff arrive later through attach. Until then isInitialized is false, and any getter that reads
 * the model or tariff throws a NullPointerException. Each call reads the state again, so the
 * values follow the meter as it runs. The fare total is the run and wait fares, cut to the
 * rounding step and then raised to any formula minimum.
 */
package app.payment2;

import com.cyridor.common.data.tariff.formula.TariffFormula;
import com.cyridor.common.quanetro.core.CoreMeterModel;
import com.cyridor.common.quanetro.core.CoreMeterState;

import app.pricing.RateDescriptor;
import quanetro.model.QuanetroModel2;

/**
 * Fare state read from a CoreMeterModel.
 */
public class FareSnapshot implements FareView {

    // --- core inputs ---
    protected CoreMeterModel meterModel;
    protected RateDescriptor rules;
    /**
     * Supplies the code, name and index for the tariff getters; it is null until attach.
     */
    protected Tariff2 tariff;

    // --- identity / config (copied once) ---
    protected final long tripId;
    protected final FareSnapshot.Settings2 settings;


    /**
     * Holds the tariff's identity; name and code read "-" until the caller sets them.
     */
    public static class Tariff2 {
        public String name = "-";
        public String code = "-";

        public int index;

        public TariffFormula formula;
    }

    /**
     * Holds per-trip settings: currency and label are returned as they are, and roundingStep is
     * the unit the total fare is cut down to.
     */
    public static class Settings2 {
        public String currency;
        public long roundingStep;
        public String label;
    }

    public FareSnapshot(final long tripId, final FareSnapshot.Settings2 settings) {
        this.tripId = tripId;
        this.settings = settings;
    }

    /* ---------------- FareView implementation ---------------- */

    @Override
    public String getTariffCode() {
        return this.tariff.code;
    }

    @Override
    public long getPaidWaitTime() {
        return this.meterModel.getState().wait_counters.get(CoreMeterState.WaitType.paid).time;
    }

    @Override
    public long getRoundedTotalFare() {
        // Adds only the run and wait mode fares, so the pause mode fare is never part of the
        // total.
        long raw = this.meterModel.getState().mode_counters.get(CoreMeterState.Mode.run).fare
                + this.meterModel.getState().mode_counters.get(CoreMeterState.Mode.wait).fare;

        // A step of 0 or 1 returns the raw sum and never takes a remainder by zero. Raw 1234 with
        // step 50 gives 1234 - 34 = 1200, and a negative raw of -1234 gives -1200.
        long rs = settings.roundingStep;
        return rs > 1 ? raw - (raw % rs) : raw;
    }

    @Override
    public CoreMeterState.MovementType getMovementType() {
        return this.meterModel.getState().movement;
    }

    @Override
    public long getWaitFare() {
        return this.meterModel.getState().mode_counters.get(CoreMeterState.Mode.wait).fare;
    }

    @Override
    public double getPauseDistanceKm() {
        // Divides the stored distance by 1000.0, so 2500 becomes 2.5.
        return this.meterModel.getState().mode_counters.get(CoreMeterState.Mode.pause).distance / 1000.0;
    }

    @Override
    public long getTotalTime() {
        // Adds run time and paid wait time and leaves pause time out.
        return getRunTime() + getPaidWaitTime();
    }

    @Override
    public String getCurrency() {
        return settings.currency;
    }

    @Override
    public CoreMeterState.Mode getMode() {
        return this.meterModel.getState().mode;
    }

    @Override
    public RateDescriptor getRules() {
        return this.rules;
    }

    @Override
    public boolean isInitialized() {
        // Checks only the model, so a model attached with a null tariff still counts as
        // initialized.
        return meterModel != null;
    }

    @Override
    public String getLabel() {
        return settings.label;
    }

    @Override
    public int getTariffIndex() {
        return tariff.index;
    }

    @Override
    public long getTrafficFare() {
        return this.meterModel.getState().movement_counters.get(CoreMeterState.MovementType.traffic).fare;
    }

    @Override
    public long getFareWithMinimum() {
        // applies minimum price
        long minimum = (meterModel instanceof QuanetroModel2)
                ? (long) (((QuanetroModel2) meterModel).getFormula().mMinimumPrice * 1000.0)
                : 0;

        // Only a model of the subclass that exposes a formula supplies a minimum, scaled by 1000
        // and truncated. A minimum of 4.5 becomes 4500, which replaces a rounded fare of 4200.
        // Other models use 0, so a rounded fare that is not negative comes back unchanged.
        return Math.max(minimum, getRoundedTotalFare());
    }

    @Override
    public CoreMeterState getState() {
        return meterModel.getState();
    }

    @Override
    public long getTripId() {
        return tripId;
    }

    @Override
    public long getPauseTime() {
        return this.meterModel.getState().mode_counters.get(CoreMeterState.Mode.pause).time;
    }

    @Override
    public double getRunDistanceKm() {
        return this.meterModel.getState().mode_counters.get(CoreMeterState.Mode.run).distance / 1000.0;
    }

    @Override
    public double getWaitDistanceKm() {
        return this.meterModel.getState().mode_counters.get(CoreMeterState.Mode.wait).distance / 1000.0;
    }

    @Override
    public long getMovingFare() {
        return this.meterModel.getState().movement_counters.get(CoreMeterState.MovementType.moving).fare;
    }

    @Override
    public String getTariffName() {
        return this.tariff.name;
    }

    /* ---------------- Setup ---------------- */

    public CoreMeterModel getMeterModel() {
        return meterModel;
    }

    public long getRunTime() {
        return this.meterModel.getState().mode_counters.get(CoreMeterState.Mode.run).time;
    }

    /**
     * Must run before any getter that reads the model or tariff; WaitFareSnapshot.setup goes
     * through it.
     */
    public void attach(final CoreMeterModel meterModel, final RateDescriptor rules, final FareSnapshot.Tariff2 tariff) {
        this.meterModel = meterModel;
        this.rules = rules;
        this.tariff = tariff;
    }
}
