/*
 * Converts accumulated time into cost and returns only the increase on each call, so truncation
 * applies to the running total and not to each slice.
 */
package quanetro.model;

import com.cyridor.common.data.tariff.formula.components.TimeRate;

/**
 * Pro-rates a time-cost, taking past time into consideration.
 */

public class TimeRateAccumulator {

    final TimeRate rate;

    final double costPerUnit;

    long elapsed;

    long lastCost = 0;

    public TimeRateAccumulator(TimeRate rate) {
        this.rate = rate;
        // A non-positive rate or period gives a zero cost, so addTime always returns 0.
        if (rate.mRate > 0 && rate.mPerTime > 0)
            this.costPerUnit = (rate.mRate / (rate.mPerTime * 1000.0)) * 1000.0;
        else
            this.costPerUnit = 0;
    }

    /**
     * Example: at 0.5 per unit, two calls of 3 return 1 and then 2, because the totals are 1 and
     * 3.
     */
    public long addTime(long time) {
        long previous = this.lastCost;
        this.elapsed += time;
        long current = (long) (this.elapsed * this.costPerUnit);
        this.lastCost = current;
        return current - previous;
    }

}
