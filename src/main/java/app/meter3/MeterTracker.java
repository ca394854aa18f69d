/*
 * Advances a trip meter one step per tick. It reads the clock and the latest position sample from
 * a TimeSource and checks the distance from the reference sample against the configured bounds.
 * Accepted distance, and the time between ticks, go into the counters for the CoreMeterModel's
 * current mode. Two checkpoints carry state between ticks: last holds the reference sample and the
 * time of the last accepted update, and start holds the previous tick's time and sample. The run
 * model is fed on accepted updates in run mode, the wait model on every tick in wait mode, and the
 * combined fare is recomputed at the end.
 */
package app.meter3;

import com.cyridor.common.quanetro.core.CoreMeterModel;
import com.cyridor.common.quanetro.core.CoreMeterState;
import com.cyridor.common.quanetro.core.CoreMeterState.Counter;
import com.cyridor.common.quanetro.core.CoreMeterState.Mode;

import app.dispatch3.GeoPoint;
import app.geo.TripMath;

public class MeterTracker implements Tickable {
    /**
     * Preset with a minimum of 75000, no upper bound and an idle interval of 10000. tick compares
     * the minimum with the great-circle result times 1000, and the idle interval with differences
     * of TimeSource.now values.
     */
    static MeterConfig DEFAULTS = new MeterConfig();

    static {
        DEFAULTS.minSampleDistance = 75000;
        DEFAULTS.maxSampleDistance = 0;
        DEFAULTS.idleThreshold = 10000;
    }

    /**
     * A maxSampleDistance of zero or below turns off the upper bound. idleThreshold is in the same
     * units as differences of TimeSource.now.
     */
    public static class MeterConfig {
        public long minSampleDistance = 0;
        public long maxSampleDistance = 0;
        public long idleThreshold = 1000;
    }

    /**
     * distance holds only accepted steps, while rawDistance takes every measurement between two
     * valid samples, including ones the bounds reject. ticks counts accepted updates, and
     * idleTicks and movingTicks count which condition triggered them.
     */
    public static class TripTotals {
        public long rawDistance = 0L;
        public long distance = 0L;
        public long ticks = 0;
        public long idleTicks;
        public long movingTicks;
    }

    public static class Checkpoint {
        public long time;
        Sample sample;
    }

    /**
     * last moves only on accepted updates or on jumps past the maximum. start is overwritten on
     * every tick, so it always holds the previous tick. moving turns true on the first update made
     * in run mode.
     */
    static class TrackState {
        boolean moving;
        Checkpoint start;
        Checkpoint last;

        TrackState() {
            this.start = new Checkpoint();
            this.last = new Checkpoint();
        }
    }

    public static class Sample {
        public GeoPoint location;
        public long time;
        public double distance;
        public boolean valid;
    }

    /**
     * currentSample may return null or a sample marked invalid; either way no distance is measured
     * on that tick.
     */
    public interface TimeSource {
        long now();

        Sample currentSample();
    }

    final TrackState state = new TrackState();
    final TripTotals totals = new TripTotals();
    final MeterConfig config;
    final TimeSource source;

    final CoreMeterModel meterModel;
    final CoreMeterModel waitModel;

    public MeterTracker(MeterConfig config, TimeSource source, CoreMeterModel meterModel, CoreMeterModel waitModel) {
        this.config = config;
        this.source = source;
        this.meterModel = meterModel;
        this.waitModel = waitModel;
    }

    @Override
    public void tick() {
        long nowMillis = this.source.now();
        Sample currentSample = this.source.currentSample();
        Checkpoint last = this.state.last;
        long timeSinceLast = 0;
        boolean intervalElapsed = true;
        // A zero last.time means no update has happened yet, so intervalElapsed stays true and the
        // first tick always updates.
        if (last.time > 0) {
            timeSinceLast = nowMillis - last.time;

            // Example: with an idle interval of 10000, a gap of 45000 resets the checkpoint and
            // sets timeSinceLast to 0, so this tick does not count as idle.
            if (timeSinceLast > 30 * 1000 || timeSinceLast < 0) {
                // gap too long or clock went backwards, reset
                last.time = nowMillis;
                timeSinceLast = 0;
            }
            intervalElapsed = timeSinceLast >= this.config.idleThreshold;
        }

        long sampleDistance = 0;
        Sample lastSample = last.sample;

        boolean movingSample = false;
        if (currentSample != null && currentSample.valid) {
            if (lastSample != null && lastSample.valid) {
                // Example: a great-circle result of 80.0 becomes 80000, which passes the default
                // minimum of 75000. The cast truncates any fraction.
                long distance = (long) (TripMath.greatCircleDistance(lastSample.location, currentSample.location) * 1000.0);

                // A step under the minimum is not counted and leaves the reference sample in
                // place. Slow movement therefore builds up across ticks until one measurement from
                // the old reference reaches the minimum.
                if (distance >= this.config.minSampleDistance) {
                    if (this.config.maxSampleDistance <= 0 || distance < this.config.maxSampleDistance) {
                        this.totals.distance += distance;
                        sampleDistance = distance;
                        movingSample = true;
                    }

                    else {
                        // jump too large: move the reference sample without counting the distance
                        last.sample = currentSample;
                    }
                }

                this.totals.rawDistance += distance;
            }

            else {
                // With no valid reference yet, the current sample becomes the first reference and
                // adds zero distance.
                movingSample = true;
            }
        }

        // This local state is the meter model's state; the TrackState field is reached as
        // this.state. A counter for the current mode must exist in mode_counters.
        CoreMeterState state = this.meterModel.getState();
        Counter counter = state.mode_counters.get(state.mode);

        // An update is accepted when the meter is in run mode but not yet marked moving, when
        // distance was counted, or when the idle interval has passed.
        if ((!this.state.moving && state.mode == Mode.run) || movingSample || intervalElapsed) {

            last.time = nowMillis;

            if (intervalElapsed) {
                totals.idleTicks++;
            }

            if (movingSample) {
                last.sample = currentSample;
                totals.movingTicks++;
                counter.distance += sampleDistance;

                state.total_counter.distance += sampleDistance;
            }

            if (state.mode == Mode.run) {
                this.state.moving = true;
                // consume gets the counted distance and the time since the previous accepted
                // update, not since the previous tick.
                this.meterModel.consume(sampleDistance, timeSinceLast, nowMillis);
            }

            totals.ticks++;
        }

        long timeSinceStart = 0;

        // Time since the previous tick is charged on every tick, clamped at zero. The first tick
        // adds nothing because start.time is still zero.
        if (this.state.start.time > 0) {
            timeSinceStart = Math.max(nowMillis - this.state.start.time, 0);
            counter.time += timeSinceStart;
            counter.stampTime(nowMillis);

            state.total_counter.time += timeSinceStart;
        }

        // Unlike the run model, the wait model gets the time since the previous tick, on every
        // tick spent in wait mode.
        if (state.mode == Mode.wait && this.waitModel != null) {
            this.waitModel.consume(sampleDistance, timeSinceStart, nowMillis);
        }

        // Both the run and the wait counter must be present in mode_counters for this sum.
        state.total_counter.fare = state.mode_counters.get(Mode.run).fare +
                state.mode_counters.get(Mode.wait).fare;

        this.state.start.time = nowMillis;
        this.state.start.sample = currentSample;
    }
}
