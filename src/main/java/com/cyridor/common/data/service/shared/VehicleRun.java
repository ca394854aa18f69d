/*
 * A vehicle run ties a service name to a combined order, its plan, its report and an assignment;
 * report and assignment start filled in, while plan and combined_order stay null until set.
 */
package com.cyridor.common.data.service.shared;

import com.cyridor.common.data.time.instance.TimeInstance;

public class VehicleRun {
    public static class Assignment {
        public TimeInstance dispatch_time = new TimeInstance();
        public TimeInstance first_stop = new TimeInstance();
        public String vehicle_res;
    }

    public String id;
    public String service;

    public CombinedOrder combined_order;

    public CombinedOrderPlan plan;
    public CombinedOrderReport report = new CombinedOrderReport();

    public Assignment assignment = new Assignment();
}
