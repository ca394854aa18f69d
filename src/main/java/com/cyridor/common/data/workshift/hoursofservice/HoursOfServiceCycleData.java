/*
 * Per-cycle hours-of-service data: rule and cycle ids, plus driving and away totals extended with
 * a start value.
 */
package com.cyridor.common.data.workshift.hoursofservice;

public class HoursOfServiceCycleData {
    public String rule_id;
    public String cycle_id;
    public static class TimingWithStart extends HoursOfServiceInfo.Timing
    {
        public long start=0;
    }
    public TimingWithStart times = new TimingWithStart();
}
