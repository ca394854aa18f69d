/*
 * Extends the meter-backed fare view with wait pricing config and wait state, supplied together
 * with the model in setup. isInitialized also requires the wait config, so a snapshot set up with
 * only attach stays uninitialized.
 */
package app.payment2;

import com.cyridor.common.data.tariff.formula.StandardWaitFormula;
import com.cyridor.common.quanetro.core.CoreMeterModel;
import com.cyridor.common.quanetro.core.CoreMeterState;

import app.pricing.RateDescriptor;
import quanetro.model.WaitModel;

public class WaitFareSnapshot extends FareSnapshot {

    protected WaitConfig waitConfig = null;
    protected WaitState waitState = null;

    /**
     * Writes into the attached model's state, so it needs setup or attach first, and every getter
     * on that state sees the new mode.
     */
    public void setMode(CoreMeterState.Mode mode) {
        this.meterModel.getState().mode = mode;
    }

    public static class WaitConfig {
        public StandardWaitFormula formula;
        public long freeTime = 0;
    }

    public static class WaitState {
        public boolean waiting = false;
        public WaitModel counter = null;
    }

    public WaitFareSnapshot(final long tripId, final FareSnapshot.Settings2 settings) {
        super(tripId, settings);
    }

    @Override
    public boolean isInitialized() {
        // A null wait config leaves the snapshot uninitialized even when a model is attached.
        return super.isInitialized() && waitConfig != null;
    }

    public WaitConfig getWaitConfig() {
        return waitConfig;
    }

    public WaitState getWaitState() {
        return waitState;
    }

    public void setup(
            final CoreMeterModel meterModel,
            final RateDescriptor rules,
            final FareSnapshot.Tariff2 tariff,
            final WaitConfig waitConfig,
            final WaitState waitState) {

        // Stores the model, rules and tariff first, then the wait config and state.
        super.attach(meterModel, rules, tariff);

        this.waitConfig = waitConfig;
        this.waitState = waitState;
    }
}
