package com.cyridor.common.data.job.extra;

/**
 * One client of a job as listed in the job's "clients" extra; client_id 0 or less stands for an
 * unnamed client. pay_info may be null.
 */
public class JobClientInfo {
    public long client_id;
    public String name = "";
    public String phone = "";
    public ClientAccountExtra account;
    public ClientPaymentInfo pay_info;
}
