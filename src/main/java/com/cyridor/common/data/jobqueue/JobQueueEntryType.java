/*
 * Names the queue entry kinds with integer codes that match the TYPE_ constants; the enum names
 * equal the @type names used in JSON.
 */
package com.cyridor.common.data.jobqueue;

public enum JobQueueEntryType {
    job(1),
    away(2),
    bus(3),
    bus_on_demand(4),
    run(5);


    /**
     * TYPE_INVALID and TYPE_AWAY_EXT have no enum constant, and TYPE_FENSAVEX shares code 3 with
     * bus.
     */
    public static final int TYPE_INVALID = 0;
    public static final int TYPE_JOB = 1;
    public static final int TYPE_AWAY = 2;
    public static final int TYPE_AWAY_EXT = 102;
    public static final int TYPE_FENSAVEX = 3;
    public static final int TYPE_BUSONDEMAND = 4;
    public static final int TYPE_VEHICLE_RUN = 5;
    final int code;

    JobQueueEntryType(int code) {
        this.code=code;
    }

    public int getCode() {
        return code;
    }
}
