/*
 * Receipt for a job's fare, linking order and job ids with the fare, the payment report, and
 * route, meter and company metadata.
 */
package com.cyridor.common.data.job.fare;

import com.cyridor.common.data.payment.PaymentReport;
import com.cyridor.common.data.payment.receipt.CompanyDetails;
import com.cyridor.common.data.workshift.TraceData;
import com.cyridor.common.quanetro.core.MeterReport;

public class FareReceipt {
    public static class Meta{
        public TraceData.RouteSegment route;
        public MeterReport meter_report;
        public CompanyDetails company;
    }

    public long order_id;
    public long job_id;
    public Fare fare;

    public PaymentReport payment;
    public Meta meta;

    public long ts;
    /**
     * Defaults to false, while the other fields start null or zero.
     */
    public boolean discounted=false;
}
