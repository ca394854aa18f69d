/*
 * Holds overall driving and away totals and a list of per-cycle data, both created empty up front.
 */
package com.cyridor.common.data.workshift.hoursofservice;

import java.util.ArrayList;

public class HoursOfServiceInfo {
    public static class Timing {
        public int driving;
        public int away;
    }
    public Timing times=new Timing();
    public ArrayList<HoursOfServiceCycleData> cycles = new ArrayList<>();
}
