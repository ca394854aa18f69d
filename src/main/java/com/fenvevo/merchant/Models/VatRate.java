package com.fenvevo.merchant.Models;

import java.math.BigDecimal;

/**
 * One of the merchant's VAT rates: its id and the rate in percent.
 */
public class VatRate {
    private final int mId;
    private final BigDecimal mRateValue;

    public VatRate(int id, BigDecimal rateValue) {
        mId = id;
        mRateValue = rateValue;
    }

    public int getId() {
        return mId;
    }

    public BigDecimal getRateValue() {
        return mRateValue;
    }
}
