package com.fenvevo.merchant.serverdriven.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * The merchant's last payment as the backend reports it: amount, status code, card's last four
 * digits and when it was made.
 */
public class LastTransaction implements Serializable {
    private BigDecimal mAmount;
    private int mStatus;
    private String mLast4Digits;
    private Date mTimeStamp;

    public BigDecimal getAmount() {
        return mAmount;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getLast4Digits() {
        return mLast4Digits;
    }

    public Date getTimeStamp() {
        return mTimeStamp;
    }
}
