/*
 * Queue entry for an order job, adding the order id plus transit and wait values to the base
 * timing.
 */
package com.cyridor.common.data.jobqueue;

import app.dispatch3.GeoPoint;

public class CommonJobEntry extends CommonJobQueueEntry {
    public String order_id;
    public int transit=0;
    public int wait=0;

    /**
     * Used by Jackson; order_id stays null and transit and wait stay zero.
     */
    public CommonJobEntry() {

    }

    /**
     * Unlike every other entry constructor here, this one passes pending_verify through instead of
     * fixing it to false.
     */
    public CommonJobEntry(String order_id, int transit, int wait, int scheduled,int estimated, int duration,
                          GeoPoint origin,GeoPoint destination,boolean pending_verify) {
        super(scheduled,estimated,duration,origin,destination,pending_verify);
        this.order_id = order_id;
        this.transit = transit;
        this.wait = wait;
    }
}
