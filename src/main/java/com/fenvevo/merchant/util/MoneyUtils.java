package com.fenvevo.merchant.util;

import java.math.BigDecimal;

/**
 * Price arithmetic of the order pad.
 */
public final class MoneyUtils {
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    private MoneyUtils() {
    }

    /** The net price with the VAT rate (in percent) added, unrounded. */
    public static BigDecimal calculateGrossPrice(BigDecimal net, BigDecimal ratePercent) {
        return net.add(net.multiply(ratePercent).divide(HUNDRED));
    }
}
