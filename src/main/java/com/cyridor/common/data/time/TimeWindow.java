/*
 * Interval in epoch milliseconds where a Long.MIN_VALUE start or a Long.MAX_VALUE end marks an
 * open side. Offset, grow and addTimestamp check hasStart and hasEnd first, so open sides stay
 * open. Containment, overlap and reduce compare the raw millis instead, so the sentinels act as
 * minus and plus infinity.
 */
package com.cyridor.common.data.time;

import com.cyridor.common.data.time.instance.TimeInstance;

public class TimeWindow {
    /**
     * A default-constructed window has both sentinels, so it contains every instant and has no
     * bounded side.
     */
    public TimeInstance start = new TimeInstance(Long.MIN_VALUE);
    public TimeInstance end = new TimeInstance(Long.MAX_VALUE);

    public TimeWindow(long millisStart, long millisEnd) {
        start = TimeInstance.fromMillis(millisStart);
        end = TimeInstance.fromMillis(millisEnd);
    }

    /**
     * Takes the same TimeInstance references; their millis field is final, so neither window can
     * change the other's bounds in place.
     */
    public TimeWindow(TimeWindow tw) {
        start = tw.start;
        end = tw.end;
    }

    public TimeWindow() {
    }

    /**
     * Inclusive on both ends: a window of 100 to 200 contains both 100 and 200.
     */
    public boolean isInWindow(long instance) {
        return (
                instance >= start.getMillis() &&
                        instance <= end.getMillis());
    }

    public boolean isInWindow(TimeInstance instance) {
        return isInWindow(instance.getMillis());
    }

    /**
     * Seconds become milliseconds truncated toward zero, e.g. 1.5 gives 1500 and 0.0004 gives 0.
     */
    public TimeWindow offsetWithSeconds(double seconds) {
        return makeOffset((long) (1000.0 * seconds));
    }

    /**
     * Starts from a default window, so a side that is open here also stays open in the result.
     */
    public TimeWindow makeOffset(long milliseconds) {
        TimeWindow tw = new TimeWindow();
        if (hasStart()) {
            tw.start = TimeInstance.fromMillis(start.millis + milliseconds);
        }
        if (hasEnd()) {
            tw.end = TimeInstance.fromMillis(end.millis + milliseconds);
        }
        return tw;
    }

    /**
     * Widens each bounded side by the given amount: 1000 to 2000 grown by 100 gives 900 to 2100,
     * and a negative value narrows it.
     */
    public TimeWindow grow(long milliseconds) {
        TimeWindow tw = new TimeWindow();
        if (hasStart()) {
            tw.start = TimeInstance.fromMillis(start.millis - milliseconds);
        }
        if (hasEnd()) {
            tw.end = TimeInstance.fromMillis(end.millis + milliseconds);
        }
        return tw;
    }

    /**
     * Stretches the window to include the timestamp; on an open window the first call sets both
     * ends, e.g. adding 500 and then 300 gives 300 to 500.
     */
    public void addTimestamp(long timestamp) {
        this.start = TimeInstance.fromMillis(hasStart() ? Math.min(start.millis, timestamp) : timestamp);
        this.end = TimeInstance.fromMillis(hasEnd() ? Math.max(this.end.millis, timestamp) : timestamp);
    }

    public boolean hasStart() {
        return this.start.millis != Long.MIN_VALUE;
    }

    public boolean hasEnd() {
        return this.end.millis != Long.MAX_VALUE;
    }

    public String toString() {
        return String.format("%s - %s",
                hasStart() ? this.start.toString() : "*",
                hasEnd() ? this.end.toString() : "*"
        );
    }

    /**
     * Inclusive test, so windows 0 to 10 and 10 to 20 count as overlapping.
     */
    public boolean overlaps(TimeWindow tw) {
        long s1 = this.start.getMillis();
        long e1 = this.end.getMillis();
        long s2 = tw.start.getMillis();
        long e2 = tw.end.getMillis();

        return (e1 >= s2 && s1 <= e2);
    }

    /**
     * Returns Long.MAX_VALUE whenever either side is open.
     */
    public long getDuration() {
        if (hasStart() && hasEnd()) {
            return this.end.millis - this.start.millis;
        } else {
            return Long.MAX_VALUE;
        }
    }

    /**
     * Intersects in place by taking the later start and the earlier end; for windows that do not
     * overlap, the result has its start after its end.
     */
    public void reduce(TimeWindow tw) {
        this.start = TimeInstance.fromMillis(Math.max(this.start.millis, tw.start.millis)); // will succeed for both undefined
        this.end = TimeInstance.fromMillis(Math.min(this.end.millis, tw.end.millis));
    }
}
