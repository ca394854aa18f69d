package com.fenvevo.merchant.util;

import java.math.BigDecimal;

/**
 * Compares amounts by value (2.5 equals 2.50); two nulls are equal, a null and an amount are not.
 */
public final class BigDecimalUtils {
    private BigDecimalUtils() {
    }

    public static boolean equals(BigDecimal a, BigDecimal b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.compareTo(b) == 0;
    }
}
