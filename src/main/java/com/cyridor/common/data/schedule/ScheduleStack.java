package com.cyridor.common.data.schedule;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The tariff schedules in order; the first one containing a time decides which tariff entries
 * apply then. With none matching, the default schedule (id 0) applies.
 */
public class ScheduleStack {

    public static class ScheduleDescription {
        public int id = 0;
        public String name = "";
    }

    @JsonProperty("schedules")
    public ArrayList<ScheduleBase> mSchedules = new ArrayList<ScheduleBase>();

    public ScheduleDescription getSceduleDescription(long time_millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time_millis);
        ScheduleDescription description = new ScheduleDescription();
        for (ScheduleBase schedule : mSchedules) {
            if (schedule.contains(calendar)) {
                description.id = schedule.mId;
                description.name = schedule.mName;
                break;
            }
        }
        return description;
    }
}
