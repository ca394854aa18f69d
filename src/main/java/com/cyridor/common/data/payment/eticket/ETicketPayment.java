/*
 * Records one used e-ticket: batch, code, amounts in a currency, and the user, job, vehicle and
 * order it paid for.
 */
package com.cyridor.common.data.payment.eticket;

public class ETicketPayment {
    public int company_id;
    public int account_id;
    public int batch_id;
    public int number;
    public String code = "";
    public String currency;
    public long amount;
    public long fare_amount;
    public long user_id;
    public int vehicle_id;
    public long job_id;
    public String order_id;
}
