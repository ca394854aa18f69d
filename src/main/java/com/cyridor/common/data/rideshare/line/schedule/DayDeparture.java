/*
 * One departure within a day, with id, label and a time of day that starts non-null.
 */
package com.cyridor.common.data.rideshare.line.schedule;

import com.cyridor.common.data.time.LocalTimeOfDay;

public class DayDeparture
{
	public String			id;
	public String			label;
	public LocalTimeOfDay	time_of_day	= new LocalTimeOfDay();
}
