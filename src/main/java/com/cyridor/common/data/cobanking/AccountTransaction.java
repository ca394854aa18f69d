package com.cyridor.common.data.cobanking;

/**
 * One transaction on the driver's bank account; time is when it was booked.
 */
public class AccountTransaction {
    public long time = 0;
}
