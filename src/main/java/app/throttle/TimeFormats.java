/*
 * Turns second counts and epoch timestamps into display strings. The numeric duration formatters
 * are stateless and split seconds into hours, minutes and seconds with integer division. Timestamp
 * and time output use shared static SimpleDateFormat instances, whose patterns setPatterns
 * replaces based on a clock id and a date id. Unit words come from a DurationTextProvider, which
 * must be set through setTextProvider before formatTimestamp(0) or formatDurationText is called.
 */
package app.throttle;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class TimeFormats {

    /**
     * Leftover seconds are truncated and hours do not wrap at 24: 3725 s gives 01:02, and 90000 s
     * gives 25:00.
     */
    public static String formatHourMinute(int durationSeconds) {
        int durationMinutes = durationSeconds / 60;
        int h = durationMinutes / 60;
        int m = durationMinutes % 60;

        return String.format("%s:%s",
                (h < 10 ? "0" : "") + h,
                (m < 10 ? "0" : "") + m);
    }

    /**
     * The hour field is dropped below one hour: 125 s gives 02:05, while 3725 s gives 01:02:05.
     */
    public static String formatShortDuration(int durationSeconds) {
        int durationMinutes = durationSeconds / 60;
        int h = durationMinutes / 60;
        int m = durationMinutes % 60;
        int s = durationSeconds % 60;

        if (h > 0) {
            return String.format("%s:%s:%s",
                    (h < 10 ? "0" : "") + h,
                    (m < 10 ? "0" : "") + m,
                    (s < 10 ? "0" : "") + s);
        } else {
            return String.format("%s:%s",
                    (m < 10 ? "0" : "") + m,
                    (s < 10 ? "0" : "") + s);
        }
    }

    public static String formatHourMinuteSecond(int durationSeconds) {
        int durationMinutes = durationSeconds / 60;
        int h = durationMinutes / 60;
        int m = durationMinutes % 60;
        int s = durationSeconds % 60;

        return String.format("%s:%s:%s",
                (h < 10 ? "0" : "") + h,
                (m < 10 ? "0" : "") + m,
                (s < 10 ? "0" : "") + s);
    }

    /**
     * Minutes are not zero-padded here: 3900 s gives 1h 5min, and 59 s gives 0min.
     */
    public static String formatHoursMinutesShort(int durationSeconds) {
        int durationMinutes = durationSeconds / 60;
        int h = durationMinutes / 60;
        int m = durationMinutes % 60;

        if (h > 0) {
            return String.format("%dh %dmin", h, m);
        } else {
            return String.format("%dmin", m);
        }
    }

    /**
     * Seconds appear only when minutes are 1 to 9: 600 s gives 10m, 125 s gives 2m 5s, 45 s gives
     * 45s, and any hour count drops the seconds.
     */
    public static String formatCompactDuration(int durationSeconds) {
        int durationMinutes = durationSeconds / 60;
        int h = durationMinutes / 60;
        int m = durationMinutes % 60;
        int s = durationSeconds % 60;

        if (h > 0) {
            return String.format("%dh %dm", h, m);

        } else if (m > 9) {
            return String.format("%dm", m);
        } else if (m > 0) {
            return String.format("%dm %ds", m, s);
        } else {
            return String.format("%ds", s);
        }
    }

    /**
     * isDifferentDay reuses this one Calendar under a lock on it, because Calendar holds mutable
     * state.
     */
    private static final Calendar calendar = Calendar.getInstance();
    public static DatePattern datePattern = new DatePattern();
    static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    static SimpleDateFormat shortTimeFormat = new SimpleDateFormat("HH:mm");
    static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd");
    /**
     * Keys are lowercase ids, not SimpleDateFormat patterns.
     */
    static HashMap<String, DatePattern> datePatterns = new HashMap<>();
    public static ClockPattern clockPattern = new ClockPattern();
    static HashMap<String, ClockPattern> clockFormats = new HashMap<>();

    static {
        // The 24H entry keeps the ClockPattern defaults.
        ClockPattern p = new ClockPattern();
        clockFormats.put("24H", p);

        p = new ClockPattern();
        p.longPattern = "hh:mm:ss a";
        p.shortPattern = "hh:mm a";
        clockFormats.put("12H", p);

        DatePattern dp = new DatePattern();
        dp.longPattern = "dd/MM/yyyy";
        dp.shortPattern = "dd/MM";
        datePatterns.put("dd/mm/yyyy", dp);

        dp = new DatePattern();
        dp.longPattern = "MM/dd/yyyy";
        dp.shortPattern = "MM/dd";
        datePatterns.put("mm/dd/yyyy", dp);

        dp = new DatePattern();
        dp.longPattern = "dd.MM.yyyy";
        dp.shortPattern = "dd.MM";
        datePatterns.put("dd.mm.yyyy", dp);

        dp = new DatePattern();
        dp.longPattern = "yyyy-MM-dd";
        dp.shortPattern = "MM-dd";
        datePatterns.put("yyyy-mm-dd", dp);
    }


    private static DurationTextProvider textProvider;

    public interface DurationTextProvider {

        String getText(TimeFormats.DurationTextProvider.DurationUnit str);

        public static enum DurationUnit {
            second_short,
            second_long,
            seconds_long,
            minute_short,
            minute_long,
            minutes_long,
            hour_short,
            hour_long,
            hours_long,
            asap,
            format_day_of_month
        }

    }

    public static void setTextProvider(DurationTextProvider textProvider) {
        TimeFormats.textProvider = textProvider;
    }

    /**
     * Rebuilds the three formatters from the looked-up patterns, and a null or unknown id falls
     * back to the 24-hour clock and dd/MM dates.
     */
    public static synchronized void setPatterns(String datePatternid, String clockPatternid) {
        clockPattern = clockFormats.get(clockPatternid);
        if (clockPattern == null) {
            clockPattern = new ClockPattern();
        }

        timeFormat = new SimpleDateFormat(clockPattern.longPattern);
        shortTimeFormat = new SimpleDateFormat(clockPattern.shortPattern);

        datePattern = datePatterns.get(datePatternid);
        if (datePattern == null) {
            datePattern = new DatePattern();
        }
        dateFormat = new SimpleDateFormat(datePattern.shortPattern);
    }


    public static class ClockPattern {
        String shortPattern = "HH:mm";
        String longPattern = "HH:mm:ss";
    }

    public static class DatePattern {
        public String longPattern = "dd/MM/yyyy";
        public String shortPattern = "dd/MM";
    }

    /**
     * Year and day-of-year are compared, in the calendar's default time zone.
     */
    public static boolean isDifferentDay(long timestamp1, long timestamp2) {
        synchronized (calendar) {
            calendar.setTimeInMillis(timestamp1);
            int d1 = calendar.get(Calendar.DAY_OF_YEAR);
            int y1 = calendar.get(Calendar.YEAR);
            calendar.setTimeInMillis(timestamp2);
            int d2 = calendar.get(Calendar.DAY_OF_YEAR);
            int y2 = calendar.get(Calendar.YEAR);

            return d1 != d2 || y1 != y2;
        }
    }

    /**
     * A time of 0 shows the provider's asap text, a timestamp from another day shows the short
     * date plus the short time, and a timestamp from today shows only the short time.
     */
    public static synchronized String formatTimestamp(final long time) {

        if (time == 0) {
            return textProvider.getText(DurationTextProvider.DurationUnit.asap);
        } else if (isDifferentDay(time, System.currentTimeMillis())) {
            Date date = new Date(time);

            return dateFormat.format(date) + " " + shortTimeFormat.format(date);
        } else {
            return shortTimeFormat.format(new Date(time));
        }
    }

    public static synchronized String formatShortTime(final Date date) {
        // The inner lock is taken on whichever formatter object is current, and setPatterns may
        // replace that object.
        synchronized (shortTimeFormat) {
            return shortTimeFormat.format(date);
        }
    }

    public static synchronized String formatTime(final Date date) {
        synchronized (timeFormat) {
            return timeFormat.format(date);
        }
    }

    /**
     * Seconds are dropped, and a zero part is left out except minutes when there are no hours; the
     * plural word is used only above 1, so 3660 gives 1 plus hour_long plus 1 plus minute_long,
     * while 30 gives 0 plus minute_long.
     */
    public static String formatDurationText(int durationSeconds) {
        int durationMinutes = durationSeconds / 60;
        int durationHours = durationMinutes / 60;

        durationMinutes = durationMinutes % 60;
        String result = "";

        if (durationHours > 0) {
            result += String.format("%d %s",
                    durationHours,
                    textProvider.getText((durationHours > 1) ? DurationTextProvider.DurationUnit.hours_long : DurationTextProvider.DurationUnit.hour_long));

            if (durationMinutes > 0) {
                result += " ";
            }
        }

        if (durationMinutes > 0 || durationHours == 0) {
            result += String.format("%d %s",
                    durationMinutes,
                    textProvider.getText((durationMinutes > 1) ? DurationTextProvider.DurationUnit.minutes_long : DurationTextProvider.DurationUnit.minute_long));
        }

        return result;
    }

    /**
     * Each entry is multiplied before formatting, so durations given in minutes need a multiplier
     * of 60; the int product can overflow for large values.
     */
    public static String[] formatDurations(int[] durations, int multiplier) {
        String[] result = new String[durations.length];

        for (int i = 0; i < durations.length; i++) {
            result[i] = formatDurationText(durations[i] * multiplier);
        }

        return result;
    }
}
