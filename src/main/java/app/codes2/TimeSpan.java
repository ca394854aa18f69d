/*
 * A duration made of hours, minutes and optional seconds, parsed from and printed as dot-separated
 * numbers. Minutes and seconds print zero-padded to two digits.
 */
package app.codes2;

import java.util.Locale;

public final class TimeSpan {
    private final int hours;
    private final int minutes;
    private final int seconds;

    public TimeSpan(final int hours, final int minutes, final int seconds) {
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    /**
     * Seconds of -1 mark them as absent, so toString leaves them out.
     */
    public TimeSpan(final int hours, final int minutes) {
        this(hours, minutes, -1);
    }

    public static TimeSpan parse(final String timeStamp) {
        // Two parts give no seconds, and three or more use the third. So "1.05" is 1 h 5 min and
        // "1.05.30" adds 30 s. A single part throws, since index 1 is missing.
        String[] timeParts = timeStamp.split("\\.");

        int hours = Integer.parseInt(timeParts[0]);
        int minutes = Integer.parseInt(timeParts[1]);

        return timeParts.length == 2 ? new TimeSpan(hours, minutes) : new TimeSpan(hours, minutes, Integer.parseInt(timeParts[2]));
    }

    public int getHours() {
        return hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getSeconds() {
        // Absent seconds count as 0, so totalSeconds of "1.05" is 3600 + 300 = 3900.
        return hasSeconds() ? seconds : 0;
    }

    public int totalSeconds() {
        return getHours() * 60 * 60 + getMinutes() * 60 + getSeconds();
    }

    public boolean hasSeconds() {
        return seconds != -1;
    }

    @Override
    public String toString() {
        return hasSeconds() ?
                String.format(Locale.ROOT, "%d.%02d.%02d", getHours(), getMinutes(), getSeconds()) :
                String.format(Locale.ROOT, "%d.%02d", getHours(), getMinutes());
    }
}
