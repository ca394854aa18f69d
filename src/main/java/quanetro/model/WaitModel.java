package quanetro.model;

import com.cyridor.common.data.tariff.formula.StandardWaitFormula;
import com.cyridor.common.quanetro.core.CoreMeterModel;
import com.cyridor.common.quanetro.core.CoreMeterState;
import com.cyridor.common.quanetro.core.CoreMeterState.Counter;
import com.cyridor.common.quanetro.core.CoreMeterState.Mode;
import com.cyridor.common.quanetro.core.CoreMeterState.WaitType;

public class WaitModel implements CoreMeterModel {
    final StandardWaitFormula formula;

    final CoreMeterState state;

    /**
     * Accumulated free and paid wait time, millis.
     */
    long waitElapsed = 0;

    long lastMoveTime;

    public WaitModel(CoreMeterState state, StandardWaitFormula formula) {
        this.formula = formula;
        this.state = state;
    }

    /**
     * Sets the timestamp at which we were last moving. This information is needed to separate the initial non-charged wait time from the second, charged portion.
     *
     * @param time
     */

    public void setLastMoveTime(long time) {
        this.lastMoveTime = time;
    }

    @Override
    public void consume(long distance, long time, long timestamp) {
        // waiting counts as initial until a move time is set and passed
        WaitType kind;
        // A lastMoveTime of 0 means it is not set. Waiting up to and including that time counts as
        // initial and is never charged.
        if (this.lastMoveTime == 0 || timestamp <= this.lastMoveTime) {
            kind = WaitType.initial;
        } else if (this.waitElapsed < this.formula.mDelay * 1000L) {
            kind = WaitType.free;
            this.waitElapsed += time;
        } else {
            kind = WaitType.paid;
            this.waitElapsed += time;
        }
        Counter counter = this.state.wait_counters.get(kind);
        counter.time += time;
        counter.distance += distance;
        counter.stampTime(timestamp);
        if (kind == WaitType.paid) {
            // The paid fare is recomputed from all waited seconds, free ones included, and
            // replaces the counters' values instead of adding to them.
            long fare = (long) (this.formula.getWaitPrice((int) (this.waitElapsed / 1000)) * 1000.0);
            counter.fare = fare;
            this.state.mode_counters.get(Mode.wait).fare = fare;
        }
    }

    @Override
    public CoreMeterState getState() {
        return this.state;
    }
}
