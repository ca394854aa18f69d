/*
 * Immutable six-part timestamp that prints and parses as twelve digits, two for each part from
 * year down to second; no part is range-checked.
 */
package app.receipt2;

import java.util.Locale;

public final class ReceiptDate {

	private final int year, month, day, hour, minute, second;

	public ReceiptDate(final int year, final int month, final int day, final int hour, final int minute, final int second) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
	}

	public int getDay() {
		return day;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	public int getMonth() {
		return month;
	}

	public int getSecond() {
		return second;
	}

	public int getYear() {
		return year;
	}

	@Override
	public String toString() {
		// %02d pads but never truncates, so only parts from 0 to 99 print as twelve digits that
		// parse accepts again.
		return String.format(Locale.ROOT, "%02d%02d%02d%02d%02d%02d", getYear(), getMonth(), getDay(), getHour(), getMinute(), getSecond());
	}

	public static ReceiptDate parse(String str) {
		// Only exactly twelve ASCII digits are accepted; anything else throws
		// IllegalArgumentException.
		if (!str.matches("[0-9]{12}")) {
			throw new IllegalArgumentException("Bad format");
		}
		int[] parts = new int[6];
		for (int i = 0; i < 6; i++) {
			// Pair i covers characters 2i and 2i+1: "123456789012" yields 12, 34, 56, 78, 90 and
			// 12.
			int begin = 2 * i;
			int end = begin + 2;
			String part = str.substring(begin, end);
			parts[i] = Integer.parseInt(part);
		}
		return new ReceiptDate(parts[0], parts[1], parts[2], parts[3], parts[4], parts[5]);
	}

}
