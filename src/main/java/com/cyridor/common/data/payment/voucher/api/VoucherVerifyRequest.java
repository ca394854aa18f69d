package com.cyridor.common.data.payment.voucher.api;

/**
 * Asks the server about one voucher, by id or by code.
 */
public class VoucherVerifyRequest {
    public long voucher_id;
    public String voucher_code;
    public long client_id;
}
