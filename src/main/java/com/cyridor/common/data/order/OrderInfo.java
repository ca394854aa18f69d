/*
 * Bundles an Order with its node state, numeric dispatch metadata and dispatch options, each
 * created with the object so a new instance has no null parts.
 */
package com.cyridor.common.data.order;

import com.cyridor.common.data.job.fare.FareComponent;
import com.cyridor.common.data.order.status.OrderStatus;
import com.cyridor.common.data.time.instance.TimeInstance;

public class OrderInfo {
    public static class DispatchOptions {
        public TimeInstance dispatch_time = new TimeInstance();
        /**
         * True by default, so a new instance has automatic assignment on unless it is cleared.
         */
        public boolean auto_assign=true;
        public int vehicle_id;
    }
    /**
     * Integer-coded metadata; source is a plain int, which Source.getSource can turn back into the
     * enum.
     */
    public static class Meta {
        public int creator_id;
        public int source;
        public int dispatch_time;
        public int state;
        public int driver_id;

        public int vehicle_id;
        public long job_id;

        public int provider_idx;
        /**
         * The only object field in Meta, created with it so trip_total is never null on a new
         * instance.
         */
        public FareComponent trip_total=new FareComponent();
    }
    public static class OrderState {
        /**
         * Starts as unknown rather than null.
         */
        public OrderStatus.NodeState state= OrderStatus.NodeState.unknown;
    }

    public Order order=new Order();
    public OrderState state=new OrderState();
    public Meta meta=new Meta();
    public DispatchOptions dispatch_options =new DispatchOptions();
}
