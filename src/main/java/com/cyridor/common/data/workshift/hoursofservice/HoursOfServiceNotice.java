/*
 * Snapshot of hours-of-service limits, overall and per cycle, with a copy helper. The public copy
 * creates a new notice and a new list. It then copies each cycle entry field by field through the
 * private overload, so changing the copy's entries leaves the source untouched.
 */
package com.cyridor.common.data.workshift.hoursofservice;

import java.util.ArrayList;

public class HoursOfServiceNotice {
    public static class CycleNotice {
        public String rule_id;
        public String cycle_id;
        public int driving;
        public int max_driving;
        public int deferred_rest;
        public int remaining;
        public long start;
        public long latest_end;
        public int max_combined;
    }

    public long ts;
    public long latest_end;
    public int remaining;
    public ArrayList<CycleNotice> cycles = new ArrayList<>();

    public static HoursOfServiceNotice copy(HoursOfServiceNotice n) {
        if (n == null) return null;
        HoursOfServiceNotice nn = new HoursOfServiceNotice();
        nn.ts = n.ts;
        nn.latest_end = n.latest_end;
        nn.remaining = n.remaining;
        // n.cycles must not be null. A null entry is copied as null, so list positions and size
        // match the source.
        for(CycleNotice noti:n.cycles) {
            nn.cycles.add(copy(noti));
        }
        return nn;
    }

    /**
     * Copies all nine fields of one cycle entry into a new object; null in gives null out.
     */
    private static CycleNotice copy(CycleNotice n)
    {
        if (n == null) return null;
        CycleNotice on = new CycleNotice();
        on.rule_id = n.rule_id;
        on.cycle_id = n.cycle_id;
        on.driving = n.driving;
        on.max_driving = n.max_driving;
        on.deferred_rest = n.deferred_rest;
        on.remaining = n.remaining;
        on.start = n.start;
        on.latest_end = n.latest_end;
        on.max_combined = n.max_combined;
        return on;
    }

}
