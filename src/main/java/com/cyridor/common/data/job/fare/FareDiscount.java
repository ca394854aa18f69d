package com.cyridor.common.data.job.fare;

/**
 * Discount shares on a fare, in thousandths (50 = 5 %), paid by the driver and the company;
 * apply says where the discount is taken.
 */
public class FareDiscount {
    public enum ApplyStage {
        none,
        pos,
        billing
    }

    public ApplyStage apply = ApplyStage.none;
    public int driver = 0;
    public int company = 0;
}
