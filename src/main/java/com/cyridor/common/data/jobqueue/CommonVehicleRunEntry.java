/*
 * Queue entry for a vehicle run, carrying a run id, a service name given by the caller and
 * per-node ETAs copied from a list.
 */
package com.cyridor.common.data.jobqueue;

import com.cyridor.common.data.order.status.OrderStatus;

import java.util.ArrayList;
import java.util.List;

import app.dispatch3.GeoPoint;

public class CommonVehicleRunEntry extends CommonJobQueueEntry {
    public String run_id;
    public String service;
    public ArrayList<OrderStatus.NodeETA> node_etas =new ArrayList<>();
    public CommonVehicleRunEntry(String run_id,String service, int scheduled, int estimated, int duration, GeoPoint origin,
                                 GeoPoint destination, List<OrderStatus.NodeETA> node_etas) {
        super(scheduled,estimated,duration,origin,destination,false);
        this.run_id = run_id;
        // Stored as passed, with no check, so a null service stays null.
        this.service = service;
        // Copies elements, not the list itself; a null argument throws NullPointerException.
        this.node_etas.addAll(node_etas);
    }
    public CommonVehicleRunEntry() {
    }
}
