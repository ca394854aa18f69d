/*
 * Holds a named schedule as an ordered stack of entries that together decide whether an instant is
 * in the schedule and when that answer next changes.
 */
package com.cyridor.common.data.schedule;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicLong;

public class ScheduleBase {
    @JsonProperty("name")
    public String mName = "";
    @JsonProperty("id")
    public int mId = 0;

    @JsonProperty("stack")
    public ArrayList<ScheduleEntry> mStack = new ArrayList<ScheduleEntry>();

    /**
     * The last matching entry wins, unless an entry whose flags equal FLAG_FINALHANDLER matches
     * first; the result is true when the deciding entry's action is ACTION_INCLUDE and false when
     * nothing matches.
     */
    public boolean contains(Calendar sched_time) {
        boolean in = true;
        for (int i = 0; i < mStack.size(); ++i) {
            ScheduleEntry e = mStack.get(i);
            if (e.contains(sched_time)) {
                in = (e.getAction() != ScheduleEntry.ACTION_INCLUDE);
                if (e.mFlags == ScheduleEntry.FLAG_FINALHANDLER) {
                    break;
                }
            }
        }
        return !in;
    }

    /**
     * Stops at the first entry that reports being inside a span, while deadline keeps every
     * lowering made by the entries checked before it.
     */
    public boolean getSpan(Calendar sched_time, Calendar ref_time, AtomicLong deadline) {
        for (int i = 0; i < mStack.size(); ++i) {
            ScheduleEntry entry = mStack.get(i);
            if (entry.getSpan(sched_time, ref_time, deadline)) {
                return true;
            }
        }
        return false;
    }
}
