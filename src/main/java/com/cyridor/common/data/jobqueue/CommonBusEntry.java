/*
 * Queue entry for a scheduled bus run, adding a run id to the base timing and endpoints.
 */
package com.cyridor.common.data.jobqueue;

import app.dispatch3.GeoPoint;

public class CommonBusEntry extends CommonJobQueueEntry {
    public String run_id;
    public CommonBusEntry(String run_id,int scheduled,int estimated, int duration, GeoPoint origin, GeoPoint destination
    ) {
        super(scheduled,estimated,duration,origin,destination,false);
        this.run_id = run_id;
    }
    /**
     * Used by Jackson; run_id stays null and base fields keep their declared defaults.
     */
    public CommonBusEntry() {
    }
}
