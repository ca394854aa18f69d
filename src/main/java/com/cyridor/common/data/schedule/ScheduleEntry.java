/*
 * Base type for schedule stack entries: Jackson picks the subclass from the "type" property, "1"
 * for WeeklyEntry and "2" for DatesEntry, matching TYPE_WEEKLY and TYPE_DATES, and each entry
 * carries an include or exclude action plus flags.
 */
package com.cyridor.common.data.schedule;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicLong;

@JsonTypeInfo(include= JsonTypeInfo.As.PROPERTY, use= JsonTypeInfo.Id.NAME, property="type")
@JsonSubTypes(value = { @JsonSubTypes.Type(name = "1", value = WeeklyEntry.class), @JsonSubTypes.Type(name = "2", value = DatesEntry.class) })
public abstract class ScheduleEntry {
    // Same name as the property used by the type annotation above.
    public static final String JS_TYPE = "type";
    public static final String JS_ACTION = "act";
    public static final String JS_FLAGS = "flg";

    public static final int TYPE_INVALID = 0;
    public static final int TYPE_WEEKLY = 1;
    public static final int TYPE_DATES = 2;

    public static final int ACTION_INCLUDE = 0;
    public static final int ACTION_EXCLUDE = 1;

    // ScheduleBase compares mFlags with this value by equality.
    public static final int FLAG_FINALHANDLER = 1;

    // Set only by the subclass constructor and not serialized, because the type already travels as
    // the "type" property.
    @JsonIgnore
    final int mType;
    @JsonProperty(JS_ACTION)
    int mAction = ACTION_INCLUDE;
    @JsonProperty(JS_FLAGS)
    int mFlags = 0;

    protected ScheduleEntry(int type) {
        mType = type;
    }

    public abstract boolean contains(Calendar sched_time);
    /**
     *
     * @return true if the current time is in a span given by the schedule
     */
    public abstract boolean getSpan(Calendar sched_time, Calendar ref_time, AtomicLong deadline);

    @JsonIgnore
    public int getAction() {
        return mAction;
    }
}
