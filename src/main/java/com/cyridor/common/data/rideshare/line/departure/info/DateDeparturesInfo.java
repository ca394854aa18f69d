/*
 * Groups the departures of one date with its name, day id and weekday; the departure list starts
 * empty.
 */
package com.cyridor.common.data.rideshare.line.departure.info;

import java.time.DayOfWeek;
import java.util.ArrayList;
import java.util.List;

public class DateDeparturesInfo
{
	public String			date;
	public String			name;
	public String			day_id;
	public DayOfWeek		day_of_week;
	public List<LineDepartureInfo>	departures	= new ArrayList<LineDepartureInfo>();
}
