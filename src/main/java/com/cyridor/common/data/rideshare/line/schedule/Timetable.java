/*
 * Base type for timetable JSON: Jackson reads the "@type" property to pick the subclass, mapping
 * "weekly" to WeeklyTimetable, and writes that property on output.
 */
package com.cyridor.common.data.rideshare.line.schedule;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonSubTypes.Type;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.As;

@JsonTypeInfo(
		use = JsonTypeInfo.Id.NAME,
		include = As.PROPERTY,
		property = "@type"
		)
@JsonSubTypes(
		{
		@Type(value = WeeklyTimetable.class, name = "weekly")
		}
		)
public class Timetable
{}
