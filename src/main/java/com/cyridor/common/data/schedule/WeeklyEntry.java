/*
 * Recurring weekly schedule in which each weekday holds minute-of-day spans. contains tests one
 * instant against that day's spans, and getSpan scans forward up to a week to say whether the
 * instant is inside a span and to lower a shared deadline to the next boundary. Days sit in a map
 * keyed by Calendar.DAY_OF_WEEK but are serialized as a "days" list through getDays and setDays.
 */
package com.cyridor.common.data.schedule;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.atomic.AtomicLong;

public class WeeklyEntry
    extends ScheduleEntry
{
    public static final int MINUTES_IN_DAY = 60 * 24;

    public static class DayTimeSpan {
        @JsonProperty("from")
        public int mFrom = 0;
        @JsonProperty("to")
        public int mTo = 0;

        /**
         * Half-open: a span from 540 to 600 contains minute 540 but not 600.
         */
        boolean contains(int minute) {
            return (mFrom <= minute && minute < mTo);
        }
    }

    public static class Day {
        @JsonProperty("day")
        public int mDay = Calendar.MONDAY;

        @JsonProperty("spans")
        public List<DayTimeSpan> mSpans = new ArrayList<DayTimeSpan>();

        boolean contains(int minute) {
            for (DayTimeSpan span : mSpans) {
                if (span.contains(minute)) return true;
            }
            return false;
        }

        /**
         * Walks spans from last to first and moves the start back whenever a span touches it, ends
         * inclusive; with 0–60 and 60–120 stored in ascending order, minute 90 moves to 60 and
         * then to 0. Returns -1 when no span touches the minute.
         */
        int getBackwardExent(int minute) {
            boolean found = false;
            int first = minute;
            ListIterator<DayTimeSpan> it = mSpans.listIterator(mSpans.size());
            while (it.hasPrevious()) {
                DayTimeSpan span = it.previous();
                if (span.mFrom <= first && first <= span.mTo) {
                    first = span.mFrom;
                    found = true;
                }
            }
            return found ? first : -1;
        }

        /**
         * Returns the first span in list order that ends after minute, or null; for spans sorted
         * by start this is the span holding minute or the next one, so minute 90 with 0–60 and
         * 100–200 gives 100–200.
         */
        public DayTimeSpan getFirstSpanFrom(int minute) {
            for (DayTimeSpan span : mSpans) {
                if (minute < span.mTo) return span;
            }
            return null;
        }

        /**
         * Forward counterpart: with 0–60 and 60–120, minute 30 reaches 60 and then 120; -1 when no
         * span touches.
         */
        public int getForwardExent(int minute) {
            boolean found = false;
            int last = minute;
            for (DayTimeSpan span : mSpans) {
                if (span.mFrom <= last && last <= span.mTo) {
                    last = span.mTo;
                    found = true;
                }
            }
            return found ? last : -1;
        }

    }

    @JsonIgnore
    public HashMap<Integer, Day> mDays = new HashMap<Integer, Day>();

    WeeklyEntry() {
        super(ScheduleEntry.TYPE_WEEKLY);
    }

    @Override
    public boolean contains(Calendar sched_time) {
        int day_of_week = sched_time.get(Calendar.DAY_OF_WEEK);
        Day day = mDays.get(day_of_week);
        if (day != null) {
            int minute_of_day = sched_time.get(Calendar.HOUR_OF_DAY) * 60 + sched_time.get(Calendar.MINUTE);
            return day.contains(minute_of_day);
        }
        return false;
    }

    @JsonProperty("days")
    public Collection<Day> getDays() {
        return mDays.values();
    }

    @Override
    public boolean getSpan(Calendar sched_time, Calendar ref_time, AtomicLong deadline) {
        // 1.) Scan for first day that has a span intersecting from sched_time
        int day_of_week = sched_time.get(Calendar.DAY_OF_WEEK);
        int minute_of_day = sched_time.get(Calendar.HOUR_OF_DAY) * 60 + sched_time.get(Calendar.MINUTE);
        // Midnight of sched_time's day in millis, found by subtracting the elapsed minutes,
        // seconds and milliseconds.
        long day_start = sched_time.getTimeInMillis() - minute_of_day * 60000l
                - sched_time.get(Calendar.SECOND) * 1000l - sched_time.get(Calendar.MILLISECOND);
        boolean current = false;
        int day_index = 0;
        // deadline is an upper bound that this method only lowers, and the scan also stops once a
        // day starts at or after it.
        while (day_index < 7 && day_start < deadline.get()) {
            Day day = mDays.get(day_of_week);
            if (day != null) {
                DayTimeSpan span = day.getFirstSpanFrom(minute_of_day);
                if (span != null) {
                    // Only on the first day can the instant be inside a span: at minute 570 with
                    // span 540–600 the deadline becomes midnight plus 600 minutes and true is
                    // returned; otherwise the deadline becomes the found span's start.
                    if (day_index == 0 && minute_of_day >= span.mFrom) {
                        current = true;
                        long new_deadline = day_start + span.mTo * 60000l;
                        if (new_deadline < deadline.get()) {
                            deadline.set(new_deadline);
                        }
                    } else {
                        long new_deadline = day_start + span.mFrom * 60000l;
                        if (new_deadline < deadline.get()) {
                            deadline.set(new_deadline);
                        }
                    }
                    break;
                }
            }
            day_start += 86400000l;
            // Later days are searched from midnight, so any span with a positive end qualifies,
            // and day 7 wraps to 1.
            minute_of_day = 0;
            day_of_week = (day_of_week % 7) + 1;
            ++day_index;
        }

        return current;
    }

    @JsonProperty("days")
    public void setDays(Collection<Day> days) {
        // A duplicated mDay keeps the last Day given.
        mDays.clear();
        for (Day d : days) {
            mDays.put(d.mDay, d);
        }
    }

}
