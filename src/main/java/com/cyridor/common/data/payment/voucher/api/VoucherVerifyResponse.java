package com.cyridor.common.data.payment.voucher.api;

import com.cyridor.common.data.payment.voucher.Voucher;

/**
 * result 0 means the voucher can be used.
 */
public class VoucherVerifyResponse {
    public VoucherVerifyRequest request;
    public Voucher voucher;
    public int result;
}
