/*
 * Formats a meter counter's distance, time and fare into fixed-width columns, each divided by 1000
 * and shown with two decimals.
 */
package quanetro.format;

import com.cyridor.common.quanetro.core.CoreMeterState;

import java.text.DecimalFormat;

public class CounterFormat {
    static DecimalFormat decimal = new DecimalFormat("0.00");

    public static String formatCounter(String prefix, CoreMeterState.Counter c) {
        return String.format("%-10s: %10s m, %10s s, fare: %10s", prefix, formatKm(c.distance), formatKm(c.time), formatKm(c.fare));
    }

    public static String formatKm(long d) {
        return decimal.format(((double) d) / 1000.);
    }
}
