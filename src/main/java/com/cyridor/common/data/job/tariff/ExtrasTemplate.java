/*
 * Tariff template for an extra charge: an id, amounts, a VAT rate, optional tax info, a rate
 * charge and a description.
 */
package com.cyridor.common.data.job.tariff;

import com.cyridor.common.data.job.fare.FareComponent;
import com.cyridor.common.data.payment.receipt.TransactionLegal;

public class ExtrasTemplate {
    public enum RateTarget {
        trip,
        extra,
        all
    }
    public static class RateCharge {
        /**
         * A new charge gets target all and a zero rate, so an unset charge is never null-targeted.
         */
        public RateCharge() {
            target = RateTarget.all;
            rate=0;
        }

        public RateTarget target;
        public long rate;
    }
    public String id="";
    public long sub;
    public boolean fixed;
    public long vat_rate=0;
    /**
     * Starts null, unlike rate_charge and desc, which are created with the template.
     */
    public TransactionLegal.TaxInfo taxes=null;
    public RateCharge rate_charge=new RateCharge();
    public double dis_mul;
    public FareComponent.Description desc=new FareComponent.Description();
}
