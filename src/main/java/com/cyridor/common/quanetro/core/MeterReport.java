/*
 * Report pairing a meter state with mode, tariff and unit strings, and metadata holding accuracy
 * statistics.
 */
package com.cyridor.common.quanetro.core;

import com.cyridor.common.quanetro.driver.AccuracyStats;

public class MeterReport {
    public static class Meta {
        public AccuracyStats accuracy_stats;
    }

    public CoreMeterState state;
    public String mode;
    public String tariff;
    public String units;

    public Meta meta=new Meta();
}
