package com.cyridor.common.data.payment.instruction;

import com.cyridor.common.data.payment.PaymentType;

public class PrePaidData {
    /**
     * Holds a PaymentType code as a plain int, defaulting to NOT_SPECIFIED.
     */
    public int payment_type= PaymentType.NOT_SPECIFIED;
    public long amount;
    public String currency;
}
