/*
 * Converts between epoch milliseconds and ISO-8601 date text in UTC. format always writes
 * millisecond precision with a trailing Z. parse tries an offset date-time first, then an Instant,
 * and finally one of two shared SimpleDateFormat patterns chosen by input length. SimpleDateFormat
 * keeps mutable state, so every use of a shared instance locks on that instance.
 */
package app.datetime;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IsoDates {

    static final Logger LOG = LoggerFactory.getLogger(IsoDates.class);

	// Longer inputs are parsed with the millisecond format
	private static final int MILLIS_LENGTH_THRESHOLD = 21;

	/**
	 * Neither pattern carries a zone, so the static block pins both to UTC; fallback text is
	 * therefore read as UTC, and formatted text is UTC.
	 */
	private static final SimpleDateFormat MILLIS_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
	private static final SimpleDateFormat SECONDS_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

	static {
		MILLIS_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
		SECONDS_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	public static final String format(final long millis) {
		synchronized (MILLIS_FORMAT) {
			return MILLIS_FORMAT.format(new Date(millis)) + "Z";
		}
	}

	public static final long parse(final String dateStr) throws ParseException {
		// An empty string maps to epoch zero instead of failing; a null argument throws
		// NullPointerException here.
		if (dateStr.isEmpty()) {
			return 0;
		}
		try {
			return Instant.from(DateTimeFormatter.ISO_OFFSET_DATE_TIME.parse(dateStr)).toEpochMilli();
		} catch (final Throwable th) {
			try {
				return Instant.parse(dateStr).toEpochMilli();
			} catch (final Throwable t) {
				// Inputs longer than 21 characters take the millisecond pattern, for example
				// "2020-01-01T00:00:00.123" (23 characters); "2020-01-01T00:00:00" (19 characters)
				// takes the seconds pattern.
				if (dateStr.length() > MILLIS_LENGTH_THRESHOLD) {
					synchronized (MILLIS_FORMAT) {
						return MILLIS_FORMAT.parse(dateStr).getTime();
					}
				} else {
					synchronized (SECONDS_FORMAT) {
						return SECONDS_FORMAT.parse(dateStr).getTime();
					}
				}
			}
		}
	}
}
