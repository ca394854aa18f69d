/*
 * Weekly timetable that holds named groups of departures, an id for each weekday, and a nested
 * holder for special-day data; its collections start empty.
 */
package com.cyridor.common.data.rideshare.line.schedule;

import com.cyridor.common.data.time.TimeWindow;

import java.time.DayOfWeek;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

public class WeeklyTimetable extends Timetable
{

	public static class WeekdayDepartures
	{
		public ArrayList<DayDeparture>	departures;
		public String					id;
		public String					name;

		/**
		 * Name starts empty and departures as an empty list, so callers can append at once.
		 */
		public WeekdayDepartures()
		{
			departures = new ArrayList<DayDeparture>();
			name = "";
		}
	}

	/**
	 * EnumMap keeps keys in DayOfWeek order, MONDAY first, and rejects null keys.
	 */
	public EnumMap<DayOfWeek, String>		days; // day of week to id mapping

	public List<WeekdayDepartures>			day_departures;

	public static class SpecialDayInfo
	{
		public String	day_id;
		public String	name;
		public String	departures;
		public TimeWindow	time_span;

		/**
		 * Only time_span is created here; the string fields start null.
		 */
		public SpecialDayInfo()
		{
			time_span = new TimeWindow();
		}

	}

	public WeeklyTimetable()
	{
		day_departures = new ArrayList<WeekdayDepartures>();
		days = new EnumMap<DayOfWeek, String>(DayOfWeek.class);
	}

}
