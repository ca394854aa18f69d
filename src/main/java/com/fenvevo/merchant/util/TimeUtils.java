package com.fenvevo.merchant.util;

/**
 * Dates as the transaction gateway takes them.
 */
public final class TimeUtils {
    private TimeUtils() {
    }

    /**
     * A card's expiry as "MM/YY" from the year (two or four digits) and month (one or two digits)
     * typed in.
     */
    public static String getExpirationDate(String year, String month) {
        String y = year.trim();
        String m = month.trim();
        if (m.length() == 1) {
            m = "0" + m;
        }
        return m + "/" + (y.length() > 2 ? y.substring(y.length() - 2) : y);
    }
}
