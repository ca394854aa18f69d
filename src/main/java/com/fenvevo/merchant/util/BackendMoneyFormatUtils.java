package com.fenvevo.merchant.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Amounts as the backend reads them: a point for decimals, no grouping.
 */
public final class BackendMoneyFormatUtils {
    private BackendMoneyFormatUtils() {
    }

    /** Up to five decimals, at least two (12.5 is "12.50", 0.123456 is "0.12346"). */
    public static NumberFormat getStandard5DigitNF() {
        DecimalFormat format = new DecimalFormat("0.00###", DecimalFormatSymbols.getInstance(Locale.US));
        format.setGroupingUsed(false);
        return format;
    }
}
