/*
 * Checks that isNullOrZero counts 0.00 as zero, even though its scale of 2 makes it unequal to
 * BigDecimal.ZERO under equals.
 */
package com.fenvevo.base.common.util;

import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

public class BigDecimalExtensionsTest {

    @Test
    public void aZeroAmountWithCentsIsZero() {
        assertTrue(BigDecimalExtensionsKt.isNullOrZero(new BigDecimal("0.00")));
    }
}
