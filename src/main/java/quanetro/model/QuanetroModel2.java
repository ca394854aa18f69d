/*
 * Meters a run by turning each slice of distance and time into a distance-equivalent amount: the
 * larger of the scaled distance and the time converted through the current segment's ratio. That
 * amount is walked through a list of distance segments. applyRunFare charges each step of a
 * segment up front to the run counter and sets the step's credit; accrue spends that credit, logs
 * distance, time and money on the movement counter, and moves to the segment that holds the new
 * traveled total. Time cost is added separately through TimeRateAccumulator.
 */
package quanetro.model;

import com.cyridor.common.data.tariff.formula.StandardMeteredFormula;
import com.cyridor.common.data.tariff.formula.components.DistanceRate;
import com.cyridor.common.quanetro.core.CoreMeterModel;
import com.cyridor.common.quanetro.core.CoreMeterState;
import com.cyridor.common.quanetro.core.CoreMeterState.Counter;
import com.cyridor.common.quanetro.core.CoreMeterState.Mode;
import com.cyridor.common.quanetro.core.CoreMeterState.MovementType;
import com.cyridor.common.quanetro.core.CoreMeterState.WaitType;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import quanetro.format.Scale;

public class QuanetroModel2 implements CoreMeterModel {
    static final Logger LOG = LoggerFactory.getLogger(QuanetroModel2.class);

    public static class Segment {

        /**
         * In the first segment both fields equal its scaled length. In later segments
         * startDistance holds the segment's own scaled length and endDistance the cumulative end;
         * the last segment has both set to Long.MAX_VALUE.
         */
        public long startDistance;
        public long endDistance;

        /**
         * Fare charged for one distance step
         */

        public long fare;

        /**
         * Length of a distance step
         */

        public long distanceStep;

        /**
         * Fare per unit of distance. Computed at initialization.
         */

        public double farePerMeter = 0;

        /**
         * Ratio converting time into distance. Computed at initialization.
         */

        public double farePerTime = 0;
    }

    public static class Progress {

        /**
         * The segment in which we are currently moving
         */

        Segment segment;

        /**
         * Distance moved with respect to the meter
         */

        long traveled;

        /**
         * Remaining distance credit of the current step
         */

        long remaining;

    }

    final CoreMeterState state;

    final StandardMeteredFormula formula;

    final TimeRateAccumulator timeCost;

    /**
     * Set from hasMeterControl. When true, a new step is capped only by what is left of the
     * segment, not by the amount being moved.
     */
    final boolean unlimited;

    final ArrayList<Segment> segments;

    /**
     * Shared by buildSegments and computeMovementFare, so segment bounds and movement amounts use
     * one scale.
     */
    final Scale rounder = new Scale(1000);

    final Progress progress = new Progress();

    /**
     * The amount of time not charged for traffic, millis
     */

    long freeTraffic;

    int consumeCount;

    public QuanetroModel2(CoreMeterState state, StandardMeteredFormula formula, boolean hasMeterControl) {
        this.state = state;
        this.formula = formula;
        this.timeCost = new TimeRateAccumulator(formula.mTimeRate);
        this.unlimited = hasMeterControl;
        this.segments = buildSegments(this.formula, this.rounder);
        this.freeTraffic = (long) (this.formula.mFreeTraffic * 1000.0);
        // Index 0 always exists, because buildSegments adds the initial segment unconditionally.
        this.progress.segment = this.segments.get(0);
    }

    /**
     * Money values are multiplied by 1000 and distances go through the rounder. Example: a scaled
     * initial distance of 1000 and two rates with scaled mForDistance 2000 and 3000 give ends of
     * 1000, 3000 and 6000; the last end is then replaced by Long.MAX_VALUE.
     */
    public static ArrayList<Segment> buildSegments(StandardMeteredFormula formula, Scale rounder) {
        ArrayList<Segment> segments = new ArrayList<>();
        Segment segment = new Segment();
        segment.endDistance = rounder.scaleBy(formula.mInitialDistance);
        segment.startDistance = segment.endDistance;
        segment.fare = (long) (formula.mInitialPrice * 1000.0);
        segment.distanceStep = segment.endDistance;
        if (formula.mInitialTime > 0)
            segment.farePerTime = (formula.mInitialDistance / formula.mInitialTime);
        if (segment.endDistance > 0)
            segment.farePerMeter = segment.fare / (double) segment.endDistance;
        segments.add(segment);
        long startDistance = segment.endDistance;
        for (int i = 0; i < formula.mDistanceRates.size(); i++) {
            DistanceRate dr = formula.mDistanceRates.get(i);
            segment = new Segment();
            segment.startDistance = rounder.scaleBy(dr.mForDistance);
            segment.endDistance = segment.startDistance + startDistance;
            segment.fare = (long) (dr.mRate * 1000.0);
            segment.distanceStep = rounder.scaleBy(dr.mPerDistance);
            // A rate with a zero scaled step is dropped without advancing startDistance, so the
            // next rate builds on the last kept segment.
            if (segment.distanceStep == 0)
                continue;
            if (formula.mWaitRate.mRate > 0 && formula.mWaitRate.mPerTime > 0 && dr.mRate > 0)
                segment.farePerTime = (((double) dr.mPerDistance) / (formula.mWaitRate.mPerTime * (dr.mRate / formula.mWaitRate.mRate)));
            segment.farePerMeter = segment.fare / (double) segment.distanceStep;
            segments.add(segment);
            startDistance = segment.endDistance;
        }
        // Leaves the final rate open-ended. With only the initial segment, findSegment returns
        // null once traveled reaches its end, and consume stops charging.
        if (segments.size() > 1) {
            segment = segments.get(segments.size() - 1);
            segment.startDistance = segment.endDistance = Long.MAX_VALUE;
        }
        // Without a positive initial time the first segment has no ratio of its own; with no
        // second segment its ratio stays 0.
        if (formula.mInitialTime <= 0) {
            if (segments.size() > 1) {
                // borrow the time ratio from the second segment
                segments.get(0).farePerTime = segments.get(1).farePerTime;
            }
        }
        return segments;
    }

    /**
     * Each pass prices what is left of the slice, opens a step if the credit is spent, and then
     * uses either the whole slice or the share the credit covers. Example: total 300 against
     * credit 100 gives f = 1/3, so distance 90 uses 30 and time 6000 uses 2000, and the next pass
     * gets 60 and 4000.
     */
    @Override
    public void consume(long distance, final long timeInPeriod, long t) {
        this.consumeCount++;
        long time = timeInPeriod;
        long consumed, usedDistance, usedTime;
        while ((distance > 0 || time > 0) && this.progress.segment != null) {
            long total = computeMovementFare(distance, time);
            // Reads the movement type that computeMovementFare just set. Example: time 10000 with
            // 4000 of free time left scales total by 0.6.
            if (this.state.movement == MovementType.traffic && this.freeTraffic > 0) {
                long remainingTime = remainingFreeTime();
                if (time <= remainingTime)
                    total = 0; // pay nothing for movement, all is free
                else
                    total *= (1 - remainingTime / (double) time); // pay only excess
            }
            final long remaining;
            if (unlimited)
                remaining = Long.MAX_VALUE;
            else
                remaining = total;
            // A step is charged only after the previous step's credit is fully spent.
            if (this.progress.remaining == 0) {
                applyRunFare(remaining);
            }
            consumed = this.progress.remaining;
            if (total > consumed) {
                double f = consumed / (double) total;
                usedDistance = (long) (distance * f + 0.5);
                usedTime = (long) (time * f + 0.5);
            } else {
                consumed = total; // apply all to remainder
                usedDistance = distance;
                usedTime = time;
            }
            accrue(consumed, usedDistance, usedTime, t);
            // Subtracting at least 1 makes every pass shrink the slice, so rounding to zero cannot
            // loop forever; values may drop below 0.
            distance -= Math.max(usedDistance, 1);
            time -= Math.max(usedTime, 1);
        }
        // Time cost is added once per call for the whole period, independent of segments and of
        // free traffic.
        this.state.mode_counters.get(Mode.run).fare += this.timeCost.addTime(timeInPeriod);
    }

    /**
     * fare is the distance-equivalent amount. It advances traveled, spends credit, and becomes
     * money only through farePerMeter of the segment it was earned in, because the segment is
     * chosen again only afterwards.
     */
    private void accrue(long fare, long distance, long time, long t) {
        this.progress.traveled += fare;
        this.progress.remaining -= fare;
        Counter counter = this.state.movement_counters.get(this.state.movement);
        counter.distance += distance;
        counter.time += time;
        counter.fare += (long) (fare * this.progress.segment.farePerMeter);
        counter.stampTime(t);
        this.progress.segment = findSegment();
    }

    /**
     * Caps the step at total and at what is left of the segment. Example: a step of 100 with fare
     * 500 and a cap of 40 gives f = 0.4, credit 40 and fare 200. When the cap is not below the
     * step, or startDistance is 0, the full fare is charged.
     */
    private void applyRunFare(long total) {
        long remaining = this.progress.segment.endDistance - this.progress.traveled;
        long fare = Math.min(total, remaining);
        long distance = this.progress.segment.distanceStep;
        if (fare < distance && this.progress.segment.startDistance > 0) {
            double f = fare / (double) distance;
            distance = (long) (distance * f);
            fare = (long) (this.progress.segment.fare * f);
        } else {
            fare = this.progress.segment.fare;
        }
        this.progress.remaining = distance;
        this.state.mode_counters.get(Mode.run).fare += fare;
    }

    /**
     * @return fare for moved distance
     */

    private long computeMovementFare(long distance, long time) {
        // Both amounts share one scale, and the larger is what gets charged.
        long timeFare = this.rounder.scaleBy((time * this.progress.segment.farePerTime) / 1000);
        long distanceFare = this.rounder.scale(distance);
        long fare = Math.max(timeFare, distanceFare);
        // The chosen type also selects the counter that accrue writes to and whether consume
        // applies the free-traffic allowance.
        if (this.formula.mWaitRate != null && this.formula.mWaitRate.mRate > 0) {
            // only count speed-induced fare as traffic when there is a traffic-rate
            if (timeFare > distanceFare) {
                this.state.movement = MovementType.traffic;
            } else {
                this.state.movement = MovementType.moving;
            }
        } else {
            this.state.movement = MovementType.moving;
        }
        return fare;
    }

    /**
     * Returns the earliest segment in build order whose end lies beyond traveled, or null when
     * none does.
     */
    public Segment findSegment() {
        for (Segment segment : this.segments) {
            if (segment.endDistance > this.progress.traveled)
                return segment;
        }
        return null;
    }

    /**
     * Wait time (free and paid) and recorded traffic time both draw down the allowance. Example:
     * an allowance of 60000, with 20000 waited and 15000 in traffic, leaves 25000.
     */
    public long remainingFreeTime() {
        long elapsed = this.state.wait_counters.get(WaitType.free).time + this.state.wait_counters.get(WaitType.paid).time;
        long traffic = this.state.movement_counters.get(MovementType.traffic).time;
        return Math.max(this.freeTraffic - elapsed - traffic, 0);
    }

    public StandardMeteredFormula getFormula() {
        return this.formula;
    }

    @Override
    public CoreMeterState getState() {
        return this.state;
    }
}
