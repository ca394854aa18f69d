/*
 * Ties a timetable id and departure id to one concrete departure time instance.
 */
package com.cyridor.common.data.rideshare.line.schedule;

import com.cyridor.common.data.time.instance.TimeInstance;

public class ScheduledDeparture
{
	public String			timetable_id;
	public String			departure_id;
	public TimeInstance		departure_time;
}
