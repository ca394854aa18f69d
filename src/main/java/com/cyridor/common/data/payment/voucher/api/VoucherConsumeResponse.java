package com.cyridor.common.data.payment.voucher.api;

/**
 * result 0 means the voucher paid amount; the server spells the currency field "curreny".
 */
public class VoucherConsumeResponse {
    public VoucherConsumeRequest request;
    public int result;
    public String msg = "";
    public long amount;
    public String curreny;
}
