/*
 * Queue entry for an on-demand bus run, carrying a run id, a service name set by the constructor
 * and per-node ETAs copied from the caller's list.
 */
package com.cyridor.common.data.jobqueue;

import com.cyridor.common.data.order.status.OrderStatus;
import com.cyridor.common.data.service.ServiceName;

import java.util.ArrayList;
import java.util.List;

import app.dispatch3.GeoPoint;

public class CommonOnDemandBusEntry extends CommonJobQueueEntry {
    public String run_id;
    public String service;
    public ArrayList<OrderStatus.NodeETA> node_etas =new ArrayList<>();
    public CommonOnDemandBusEntry(String run_id,int scheduled, int estimated, int duration, GeoPoint origin, GeoPoint destination,
                                  List<OrderStatus.NodeETA> node_etas) {
        super(scheduled,estimated,duration,origin,destination,false);
        this.run_id = run_id;
        // The full constructor always sets the on-demand bus name, unlike CommonVehicleRunEntry,
        // which takes the service as an argument; the no-arg constructor leaves it null.
        this.service = ServiceName.BUS_ON_DEMAND.toString();
        // Copies the elements into this entry's own list, so later changes to the caller's list do
        // not show here; a null list throws NullPointerException.
        this.node_etas.addAll(node_etas);
    }
    public CommonOnDemandBusEntry() {
    }
}
