package com.fenvevo.base.common.util;

import com.fenvevo.android.logging.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Collection of helpful utilities for time related functionality.
 *
 */
public class TimeUtils {

    /**
     * One format for negative offsets ("GMT-"), the other for zero and positive ones
     * ("GMT+").
     */
    private static final String NEGATIVE_OFFSET_FORMAT = "GMT-%02d:%02d";
    private static final String POSITIVE_OFFSET_FORMAT = "GMT+%02d:%02d";

    public static final long SECONDS_TO_MILLISECONDS = 1000L;

    /**
     * These formats are shared statics. SimpleDateFormat keeps per-call state, so concurrent use
     * from several threads must be avoided.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static final SimpleDateFormat DAY_MONTH_YEAR_FORMAT = new SimpleDateFormat("dd.MM.yyyy", Locale.US);

    public static final SimpleDateFormat GMT_FORMAT_FULL = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

    public static final SimpleDateFormat GMT_FORMAT_FULL_MILLI = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZ", Locale.US);

    public static String formatDateShort(Date date) {
        return formatDateShort(date, null);
    }

    public static String getGMTDateAndTime(long miliSeconds) {
        return getGMTDateAndTime(new Date(miliSeconds));
    }

    public static String formatDateShort(Date date, TimeZone requiredTimeZone) {
        // setTimeZone changes the shared cached format, so calls without a zone reset it to the
        // default zone. The format is null until configChanged() runs.
        if (requiredTimeZone != null) {
            sLocaleShortDateFormat.setTimeZone(requiredTimeZone);
        } else {
            sLocaleShortDateFormat.setTimeZone(TimeZone.getDefault());
        }
        return sLocaleShortDateFormat.format(date);
    }

    public static String getGMTDateAndTime(Date date) {
        return GMT_FORMAT_FULL.format(date);
    }

    /**
     * Returns an instance of {@link java.util.Date} for a given date string in GMT/ISO 8601 format.
     * Parses the string that comes with or without milliseconds.
     *
     * @param dateString date to parse.
     * @return an instance of date.
     */
    public static Date asDateWithMs(String dateString) {
        Date result = null;

        // The Z pattern takes offsets like +0000, not a literal "Z". So "…05.678Z" becomes
        // "…05.678+0000", and every Z in the string is replaced.
        if (dateString != null && dateString.contains("Z")) {
            dateString = dateString.replace("Z", "+0000");
        }

        if (dateString != null && !dateString.isEmpty()) {
            try {
                // The millisecond form is tried first, then the seconds-only form. The log records
                // the first parser's exception.
                result = GMT_FORMAT_FULL_MILLI.parse(dateString);
            } catch (Exception e) {
                try {
                    result = GMT_FORMAT_FULL.parse(dateString);
                } catch (Exception e2) {
                    Log.e("asDateWithMs could not parse the input value: " + dateString, e);
                }
            }
        }

        // Null, empty or unparsable input yields the current time, so this never returns null.
        if (result == null) {
            result = new Date();
        }

        return result;
    }

    /**
     * Cache of short format
     */
    private static DateFormat sLocaleShortDateFormat;

    /**
     * Cache the formatted date format
     */
    private static DateFormat sLocaleDateFormat;

    /**
     * Cache the formatted time format
     */
    private static DateFormat sLocaleTimeFormat;

    /**
     * The format for a name of full month followed by 4 digit year
     */
    private static SimpleDateFormat sLocaleMonthYearFormat;

    /**
     * The format for a name of short weekday
     */
    private static SimpleDateFormat sLocaleWeekNameFormat;

    /**
     * The format for a day of month with month name
     */
    private static SimpleDateFormat sLocaleDayMonthNameFormat;

    /**
     * Recreates the cached locale dependent formats.
     */
    public static void configChanged() {
        // Locale.getDefault() is read at this moment. After a locale change this must run again,
        // or the cached formats stay in the old locale.
        sLocaleShortDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        sLocaleDateFormat = DateFormat.getDateInstance(DateFormat.LONG);
        sLocaleTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        sLocaleMonthYearFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        sLocaleWeekNameFormat = new SimpleDateFormat("EEE ", Locale.getDefault());
        sLocaleDayMonthNameFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());

    }

    /**
     * Format the date provided according the system's current locale
     */
    public static String formatDate(Date date) {
        return sLocaleDateFormat.format(date);
    }

    public static String formatDateDayMonthName(Date date) {
        return sLocaleDayMonthNameFormat.format(date);
    }

    public static String formatDateIn12HrFormat(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy, hh:mm aa", Locale.getDefault());
        try {
            return format.format(date);
        } catch (IllegalArgumentException ex) {
            return "";
        }
    }

    public static String formatDateWeekName(Date date) {
        return sLocaleWeekNameFormat.format(date);
    }

    /**
     * Format the date provided according the system's current locale
     */
    public static String formatDateWithoutDays(Date date) {
        return sLocaleMonthYearFormat.format(date);
    }

    /**
     * Format the date provided according ISO-8601 (yyyy-MM-dd)
     */
    public static String formatDateWithoutTime(Date date) {
        return DATE_FORMAT.format(date);
    }

    /**
     * Format the date provided according format (app.shift.MM.yyyy)
     */
    public static String formatDayMonthYear(Date date) {
        return DAY_MONTH_YEAR_FORMAT.format(date);
    }

    /**
     * Format the time provided according the system's current locale
     */
    public static String formatTime(Date date) {
        return sLocaleTimeFormat.format(date);
    }

    /**
     * Returns current date and time in GMT time zone format.
     *
     * @return current time in ISO 8601 format.
     */
    public static String getCurrentDateAndTime() {
        return GMT_FORMAT_FULL.format(new Date());
    }

    public static SimpleDateFormat getFormatterDateDayMonthName() {
        return sLocaleDayMonthNameFormat;
    }

    public static SimpleDateFormat getFormatterDateWeekName() {
        return sLocaleWeekNameFormat;
    }

    public static String getGMT() {
        // Milliseconds become minutes at the current instant, with DST included. For example,
        // -19,800,000 ms gives -330 min, so hr=5, min=30 and the result is "GMT-05:30".
        int gmtOffset = TimeZone.getDefault().getOffset(new Date().getTime()) / (int) SECONDS_TO_MILLISECONDS / 60;
        int hr = Math.abs(gmtOffset / 60);
        int min = Math.abs(gmtOffset % 60);
        String gmtFormat = gmtOffset < 0 ? NEGATIVE_OFFSET_FORMAT : POSITIVE_OFFSET_FORMAT;
        // Locale.ENGLISH keeps the digits ASCII whatever the default locale is.
        return String.format(Locale.ENGLISH, gmtFormat, hr, min);
    }

    private static final SimpleDateFormat GMT_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    static {
        // Output is always in GMT regardless of the device zone, and lenient parsing accepts
        // out-of-range fields by rolling them over.
        GMT_FORMAT_FULL.setTimeZone(TimeZone.getTimeZone("GMT"));
        GMT_FORMAT_FULL.setLenient(true);

        GMT_FORMAT_FULL_MILLI.setTimeZone(TimeZone.getTimeZone("GMT"));
        GMT_FORMAT_FULL_MILLI.setLenient(true);

        GMT_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
        GMT_FORMAT.setLenient(true);
    }

    public TimeUtils() {
        // Constructing an instance fills the static locale caches. Until then, every method that
        // reads them throws NullPointerException.
        configChanged();
    }

}
