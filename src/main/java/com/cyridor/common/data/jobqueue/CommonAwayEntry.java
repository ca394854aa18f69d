/*
 * Queue entry for an away period, identified by a string id with a duration, a wait and flag bits.
 */
package com.cyridor.common.data.jobqueue;

public class CommonAwayEntry extends CommonJobQueueEntry {

    public static int FLAG_FORCED = 1;
    public String id;
    public int duration;
    public int wait = 0;
    public int flags;

    public CommonAwayEntry(String id, int time, int duration, int flags) {
        // Uses time as both scheduled and estimated, passes null for both points and never marks
        // the entry pending verification.
        super(time,time,duration,null,null,false);
        this.id = id;
        this.duration = duration;
        this.flags = flags;
    }
    /**
     * Fills in a placeholder entry with id "invalid" and all times zero.
     */
    public CommonAwayEntry() {
        super(0,0,0,null,null,false);
        flags = 0;
        id = "invalid";
        duration = 0;
    }
}
