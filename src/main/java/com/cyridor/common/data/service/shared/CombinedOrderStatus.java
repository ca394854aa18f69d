/*
 * Snapshot of a combined order's status at one timestamp, holding node reports and node ETAs in
 * lists that start empty.
 */
package com.cyridor.common.data.service.shared;

import com.cyridor.common.data.order.status.OrderStatus;

import java.util.ArrayList;

public class CombinedOrderStatus {
    public String id;
    public OrderStatus.Resource resource;
    public long timestamp;

    public ArrayList<CombinedOrderNodeReport> node_reports = new ArrayList<CombinedOrderNodeReport>();

    public ArrayList<OrderStatus.NodeETA> node_etas = new ArrayList<OrderStatus.NodeETA>();
}
