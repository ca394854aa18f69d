package com.cyridor.common.data.payment.voucher.api;

/**
 * Spends a verified voucher on a job's fare.
 */
public class VoucherConsumeRequest {
    public static class FareInfo {
        public long total_amount;
        public String currency;
    }

    public long voucher_id;
    public long client_id;
    public int company_id;
    public long job_id;
    public long order_id;
    public FareInfo fare_info = new FareInfo();
}
