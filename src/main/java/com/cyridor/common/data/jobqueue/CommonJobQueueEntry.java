/*
 * Base of every queue entry, holding scheduled and estimated times, a duration, a finish value,
 * from and to points and a pending-verification flag. Each subclass calls the full constructor and
 * adds its own ids, and the annotations below let one list carry all five kinds through JSON.
 */
package com.cyridor.common.data.jobqueue;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import app.dispatch3.GeoPoint;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "@type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = CommonJobEntry.class, name = "job"),
        @JsonSubTypes.Type(value = CommonAwayEntry.class, name = "away"),
        @JsonSubTypes.Type(value = CommonBusEntry.class, name = "bus"),
        @JsonSubTypes.Type(value = CommonVehicleRunEntry.class, name = "run"),
        @JsonSubTypes.Type(value = CommonOnDemandBusEntry.class, name = "bus_on_demand")
})
public class CommonJobQueueEntry {
    public int scheduled=0;
    public int estimated=0;
    public int duration=0;
    // No constructor sets this, so it stays zero unless assigned directly or read from JSON.
    public int finish=0;
    // Can be null: CommonAwayEntry passes null for both points.
    public GeoPoint from;
    public GeoPoint to;
    public boolean pending_verify;

    public CommonJobQueueEntry(int scheduled,int estimated, int duration, GeoPoint from, GeoPoint to, boolean pending_verify) {
        this.scheduled=scheduled;
        this.estimated=estimated;
        this.duration=duration;
        this.from=from;
        this.to = to;
        this.pending_verify = pending_verify;
    }
    public CommonJobQueueEntry() {
    }
}
