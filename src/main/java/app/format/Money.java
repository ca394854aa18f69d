/*
 * Adds a percentage to an amount or takes a percentage share of it, rounding the result back to a
 * long, and formats amounts as two-decimal strings, with zero shown as a dash.
 */
package app.format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

// Amounts and percentages are fixed-point values in thousandths.
public class Money {
    /**
     * Root-locale symbols keep the decimal separator a dot on any device, and the pattern always
     * prints two fraction digits, so 1500 thousandths print as "1.50".
     */
    public static DecimalFormat priceFormat = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.ROOT));
    public static DecimalFormat amountFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.ROOT));

    /**
     * Example: amount 10000 and percent 20000 give k = 1.2, then 10.0 * 1.2 = 12.0, which is
     * returned as 12000.
     */
    public static long addPercent(long amount, long percent) {
        double k = 1.0 + fromThousandths(percent) / 100.0;
        return toThousandths(k * fromThousandths(amount));
    }

    public static long addRatePercent(long amount, long ratePercent) {
        double multiplier = 1.0d + (Seconds.toSeconds(ratePercent) / 100.0d);
        return multiplyRound(amount, multiplier);
    }

    /**
     * Returns only the share, not the amount plus the share: v 3000 and percent 50000 give 3000 *
     * 0.5 = 1500.
     */
    public static long applyPercent(long v, long percent) {
        double partial = Seconds.toSeconds(percent) / 100.0d;
        return multiplyRound(v, partial);
    }

    public static long multiplyRound(long value, double factor) {
        return multiplyRoundHalfUp(value, factor);
    }

    public static String formatThousandths(long value) {
        // A zero amount is shown as "-" rather than ".00".
        if (value != 0l) {
            return priceFormat.format(Seconds.toSeconds(value));
        }

        return "-";
    }

    public static String formatFloat(float value) {
        if (value != (float) 0) {
            return priceFormat.format(value);
        }

        return "-";
    }

    // Rounds half away from zero.
    public static long multiplyRoundHalfUp(long value, double factor) {
        double v = value * factor;
        // Adding 0.5 with the sign of v and then truncating toward zero turns 2.5 into 3 and -2.5
        // into -3.
        return (long) (v + (v < 0 ? -0.5 : 0.5));
    }

    public static double fromThousandths(long thousandths) {
        return ((double) thousandths) / 1000.0d;
    }

    public static long toThousandths(double value) {
        return Math.round(value * 1000.0d);
    }
}
