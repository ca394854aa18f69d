/*
 * Tariff helpers: tests a Quanetro configuration for usable tariffs and rounds to n significant
 * figures.
 */
package com.cyridor.common.data.tariff;

import com.cyridor.common.data.quanetro.QuanetroConfiguration;

public class TariffUtils {

    /**
     * False if configuration, tariff_options or tariffs is null, tariffs is empty, or mode lacks
     * the in_app prefix; otherwise true once any tariff has entries.
     */
    public static boolean hasQuanetroConfigurationAnyTariffs(QuanetroConfiguration configuration) {
        if ((configuration == null) || (!configuration.mode.startsWith("in_app"))
                || (configuration.tariff_options == null) || (configuration.tariff_options.tariffs == null)
                || (configuration.tariff_options.tariffs.size() <= 0))
        {
            return false;
        }
        boolean found_any = false;
        for (Tariff t : configuration.tariff_options.tariffs) {
            if (t.hasEntries()) {
                found_any = true;
                break;
            }
        }
        return found_any;
    }

    public static double roundToSignificantFigures(double num, int n) {
        if (num == 0) {
            return 0;
        }

        double absNum = num;
        if (absNum < 0) {
            absNum = -1 * absNum;
        }

        // Example: 12345 with n=2 gives d=5, power -3, round(12.345)=12, result 12000; 0.00456
        // gives d=-2, power 4, 46, result 0.0046.
        final double d = Math.ceil(Math.log10(absNum));
        final int power = n - (int) d;

        final double magnitude = Math.pow(10, power);
        final long shifted = Math.round(num * magnitude);
        return shifted / magnitude;
    }

}
