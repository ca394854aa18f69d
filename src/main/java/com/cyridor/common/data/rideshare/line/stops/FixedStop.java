/*
 * Stop tied to a place id, with elapsed arrive and depart seconds, an always flag and a set of
 * allowed actions.
 */
package com.cyridor.common.data.rideshare.line.stops;

import java.time.Duration;
import java.util.HashSet;

public class FixedStop extends LineStop
{
	public static class ElapsedTimes
	{
		// elapsed times in seconds

		public long arrive;
		public long depart;
		
		@Override
		public String toString()
		{
			// Duration prints ISO-8601, so arrive 90 and depart 120 give "arrive: PT1M30S depart:
			// PT2M".
			return "arrive: "+Duration.ofSeconds(this.arrive)+" depart: "+Duration.ofSeconds(this.depart);
		}
	}
	
	public ElapsedTimes elapsed_time	= new ElapsedTimes();

	
	public boolean		always			= false;

	public String		place_id;

	public HashSet<Actions>	actions			= new HashSet<>();
}
