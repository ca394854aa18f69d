/*
 * Marks single calendar days as part of a schedule through a year, month and day lookup that
 * Jackson fills from nested "ys", "ms" and "ds" objects; contains answers whether one Calendar
 * instant falls on a marked day.
 */
package com.cyridor.common.data.schedule;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class DatesEntry
    extends ScheduleEntry
{
    public static class Month {
        @JsonProperty("m")
        int mMonth = 0;
        @JsonProperty("ds")
        public Set<Integer> mDays = new HashSet<Integer>();
    }

    public static class Year {
        @JsonProperty("y")
        int mYear = 0;
        @JsonProperty("ms")
        public HashMap<Integer, Month> mMonths = new HashMap<Integer, Month>();
    }

    @JsonProperty("ys")
    HashMap<Integer, Year> mYears = new HashMap<Integer, Year>();

    DatesEntry() {
        super(ScheduleEntry.TYPE_DATES);
    }
    @Override
    public boolean contains(Calendar calendar) {
        // Each level is found by its map key, not by the mYear or mMonth fields, and a missing
        // year or month means not contained; month keys follow Calendar.MONTH, so January is key
        // 0.
        Year y = mYears.get(calendar.get(Calendar.YEAR));
        if (y != null) {
            Month m = y.mMonths.get(calendar.get(Calendar.MONTH));
            if (m != null) {
                return m.mDays.contains(calendar.get(Calendar.DAY_OF_MONTH));
            }
        }
        return false;
    }

    @Override
    public boolean getSpan(Calendar calendar, Calendar sched_time, AtomicLong deadline) {
        return false;
    }
}
