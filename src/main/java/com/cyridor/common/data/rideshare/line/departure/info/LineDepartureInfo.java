/*
 * Extends a line departure with a space config, time of day, run id and occupancy counts kept per
 * string key.
 */
package com.cyridor.common.data.rideshare.line.departure.info;

import com.cyridor.common.data.rideshare.line.departure.LineDeparture;
import com.cyridor.common.data.time.LocalTimeOfDay;

import java.util.HashMap;
import java.util.Map;

public class LineDepartureInfo extends LineDeparture
{

	public static class			OccupancyStats
	{
		public int	max;
		public int	added;
	}

	public String				space_config;
	public LocalTimeOfDay		time_of_day;
	/**
	 * Each entry holds a max and an added count; the map starts empty, so a missing key reads as
	 * null.
	 */
	public Map<String, OccupancyStats>	occupancy	= new HashMap<>();

	public String				run_id;

}
