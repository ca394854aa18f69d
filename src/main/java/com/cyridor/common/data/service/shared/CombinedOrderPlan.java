/*
 * Arranges a combined order's nodes into an ordered list of stops.
 */
package com.cyridor.common.data.service.shared;

import java.util.ArrayList;
import java.util.List;

public class CombinedOrderPlan {
    public static class Stop {
        public String id;
        public ArrayList<OrderNode> nodes = new ArrayList<OrderNode>();
    }

    public static class OrderNode {
        public String order_id;
        public String node_id;
    }

    public ArrayList<Stop> stops = new ArrayList<Stop>();

    /**
     * Flattens the stops in order, and each stop's nodes in order, into node ids, keeping
     * duplicates; with no stops the list is empty.
     */
    public List<String> getNodeOrder() {
        List<String> node_order = new ArrayList<String>();

        for (Stop stop : stops) {
            for (OrderNode node : stop.nodes)
                node_order.add(node.node_id);
        }
        return node_order;
    }
}
