/*
 * Reports what happened at one route node: its location, times, state, and for each action a
 * record of time, completion and cancellation.
 */
package com.cyridor.common.data.service.shared;

import com.cyridor.common.data.geo.Location;
import com.cyridor.common.data.order.action.RouteNodeAction;
import com.cyridor.common.data.order.report.CancelReport;
import com.cyridor.common.data.order.status.OrderStatus;
import com.cyridor.common.data.time.instance.TimeInstanceSec;

import java.util.ArrayList;

public class CombinedOrderNodeReport {
    public static class ActionReport {
        public RouteNodeAction action;
        public TimeInstanceSec time = new TimeInstanceSec();
        public Boolean completed = false;

        public CancelReport cancel; // If not null, this action was canceled.
    }

    public String node_id;
    public Location location;

    /**
     * Times, state and actions start filled in, while location and cancel stay null until set.
     */
    public OrderStatus.Times times = new OrderStatus.Times();
    public OrderStatus.NodeState state = OrderStatus.NodeState.unknown;

    public ArrayList<ActionReport> actions = new ArrayList<ActionReport>();

    public CancelReport cancel; // If not null, this node was canceled.
}
