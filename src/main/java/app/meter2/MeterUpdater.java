/*
 * Polls a connected taximeter on each tick and folds its trip data into a shared CoreMeterState.
 * Each tick sets the mode from the meter status, adds distance and elapsed time to the current
 * mode's counter and to the total counter, and copies the meter's absolute readings into the run
 * counter. A MeterSession keeps the previous reading so deltas can be computed, and the Tolerance
 * delay decides when counters advance and fresh trip info is requested even if nothing changed.
 * tick does nothing while the controller has no meter device.
 */
package app.meter2;

import com.cyridor.common.quanetro.core.CoreMeterState;
import com.cyridor.taximeterconnection.quanetro.QuaneTro;

import app.location.MeterStatus;
import app.location.TripInfo;
import app.meter3.Tickable;
import me.QuanetroController;
import meter.units.DistanceUnit;

public class MeterUpdater implements Tickable {

    public static interface Clock {
        long currentTime();
    }

    public static class Tolerance {
        /**
         * Milliseconds that must pass since counters last advanced before another advance is
         * forced.
         */
        long delay = 1000;
    }

    public static class MeterReading {
        public long time;
        public int distance, fare;
    }

    /**
     * last holds the previous tick's readings, current.time holds when counters last advanced, and
     * running becomes true once an advance has happened in run mode.
     */
    static class MeterSession {
        MeterReading last = new MeterReading();
        MeterReading current = new MeterReading();
        boolean running;
    }

    private final Clock clock;
    private QuanetroController link;
    final Tolerance tolerance = new Tolerance();
    final MeterSession tracker = new MeterSession();
    private TripInfo fare;
    private MeterStatus status;
    private CoreMeterState state;

    public MeterUpdater(Clock clock, CoreMeterState state, QuanetroController link) {
        this.clock = clock;
        this.link = link;
        this.state = state;


    }


    @Override
    public void tick() {
        QuaneTro meter = link.getMeterDevice();

        if(meter == null) {
            return;
        }

        fare = meter.getTripData();
        status = meter.getStatus();

        // clear stored meterinfo
        if (!tracker.running && status.getStatus().equals(MeterStatus.MeterState.VACANT)) {
            fare = new TripInfo();
            state.mode = CoreMeterState.Mode.stop;
        }

        if(status.getStatus() == MeterStatus.MeterState.TIMEOFF) {
            state.mode = CoreMeterState.Mode.pause;
        } else if(status.getStatus() == MeterStatus.MeterState.HIRED) {
            state.mode = CoreMeterState.Mode.run;
        }

        long current_timestamp = clock.currentTime();

        long last_update_time = tracker.current.time;

        boolean timeExceeded = false;
        boolean fareUpdated = false;
        // A stored time of 0 or less means counters have never advanced, so the first tick with a
        // meter always advances them.
        if(last_update_time <= 0) {
            timeExceeded = true;
        } else {
            // Clamped at 0 so a clock going backwards cannot give a negative gap. With a delay of
            // 1000, ticks 400 ms apart do not count as exceeded, but ticks 1000 ms apart do.
            long time_diff = Math.max(current_timestamp - last_update_time, 0);
            if(time_diff >= tolerance.delay) {
                timeExceeded = true;
            }
        }

        // Any change in the distance reading (getPassengers) or the fare reading (getExtraCount)
        // since the last tick counts as an update.
        if(fare.getPassengers() != tracker.last.distance || fare.getExtraCount() != tracker.last.fare) {
            fareUpdated = true;
        }

        // The distance increase since the last tick, never negative. In miles mode it is read as
        // thousandths of a mile, converted to meters, then multiplied by 1000. For example, a rise
        // of 500 becomes 0.5 mile, which truncates to 804 meters and is stored as 804000.
        long add_distance = Math.max(fare.getPassengers() - tracker.last.distance,0);
        if(fare.getUnit().equals(TripInfo.DistanceUnit.MILES)) {
            add_distance = (long)DistanceUnit.MILE.convertTo(add_distance / 1000.0, DistanceUnit.METER);
        }
        add_distance *= 1000;

        // The counter for the current mode; it also receives elapsed time below, even on ticks
        // where counters do not advance.
        CoreMeterState.Counter counter = state.mode_counters.get(state.mode);
        // A nonzero distance increase always sets fareUpdated, so no increase is skipped;
        // timeExceeded alone only re-stamps the time and requests fresh trip info.
        if ((!tracker.running && state.mode == CoreMeterState.Mode.run) || timeExceeded || fareUpdated) {
            tracker.current.time = current_timestamp;
            counter.distance += add_distance;

            state.total_counter.distance += add_distance;



            if(state.mode == CoreMeterState.Mode.run) {
                tracker.running = true;
            }

            // nothing changed on the meter for a while: ask it for fresh trip data
            if(timeExceeded && !fareUpdated) {
                link.requestTripInfo();
            }
        }

        // The run counter's fare and distance are overwritten with the meter's absolute values on
        // every tick, using the same unit conversion, while the per-mode distances grow by
        // increments.
        CoreMeterState.Counter tripTotal = state.mode_counters.get(CoreMeterState.Mode.run);

        tripTotal.fare = fare.getExtraCount();
        state.total_counter.fare = fare.getExtraCount();

        long distance = fare.getPassengers();
        tripTotal.distance = (fare.getUnit().equals(TripInfo.DistanceUnit.MILES) ? (long)DistanceUnit.MILE.convertTo(distance / 1000.0, DistanceUnit.METER) : distance)*1000;

        // Time since the previous tick goes to the current mode's counter and to the total. The
        // first tick has no previous time and adds none.
        if (tracker.last.time > 0) {
            long time_diff = Math.max(current_timestamp - tracker.last.time, 0);

            counter.time += time_diff;
            counter.stampTime(current_timestamp);
            state.total_counter.time += time_diff;
        }


        // Stored on every tick for the next tick's deltas, whether or not counters advanced.
        tracker.last.time = current_timestamp;
        tracker.last.distance = fare.getPassengers();
        tracker.last.fare = fare.getExtraCount();

    }
}
