package com.cyridor.common.data.payment.instruction;

/**
 * Carried inside PaymentInstruction.data when the type is VOUCHER.
 */
public class VoucherPayData {
    public long voucher_id;
    public String code = "";
}
