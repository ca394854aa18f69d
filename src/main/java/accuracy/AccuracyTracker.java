/*
 * Keeps running min, max and mean of sample values in one AccuracyStats, split by a flag into an
 * included and an excluded bucket, and counts readings that had no accuracy.
 */
package accuracy;

import com.cyridor.common.quanetro.driver.AccuracyStats;

public class AccuracyTracker {
    final AccuracyStats stats = new AccuracyStats();

    private static void addSample(double value, AccuracyStats.Stats target) {
        // The sum is rebuilt from mean times count, and count is pre-incremented before dividing;
        // e.g. mean 4 over 2 samples plus 7 gives (8 + 7) / 3 = 5.
        double total = target.average * target.count;
        target.min = Math.min(target.min, value);
        target.max = Math.max(target.max, value);
        target.average = (total + value) / ++target.count;
    }

    public void recordSample(double value, boolean flag) {
        AccuracyStats.Stats target;
        if (flag) {
            target = stats.included;
        } else {
            target = stats.excluded;
        }
        // A bucket is created the first time a sample lands in it.
        if (target == null) {
            target = new AccuracyStats.Stats();
            if (flag) {
                stats.included = target;
            } else {
                stats.excluded = target;
            }
        }
        addSample(value, target);
    }

    public void countNoAccuracy() {
        stats.no_accuracy_count++;
    }

    public AccuracyStats getStats() {
        // Only the excluded bucket is cleared when empty; the tracker's own stats object is
        // returned, so later samples keep changing what the caller holds.
        if (stats.excluded == null || stats.excluded.count == 0) {
            stats.excluded = null;
        }
        return stats;

    }
}
