package com.cyridor.common.data.payment.voucher;

/**
 * A promo voucher as the server verifies it.
 */
public class Voucher {
    public long id;
    public String code = "";
    public long client_id;
    public int company_id;
    public long amount;
    public String currency;
}
