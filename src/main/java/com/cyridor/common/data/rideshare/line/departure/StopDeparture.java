package com.cyridor.common.data.rideshare.line.departure;

import com.cyridor.common.data.geo.Location;
import com.cyridor.common.data.time.instance.TimeInstance;

/**
 * Arrival and departure times at one stop, with the stop's id and location; all four fields start
 * null.
 */
public class StopDeparture {
	
	public TimeInstance arrival_time;
	
	public TimeInstance departure_time;
	
	public String stop_id;
	
	public Location location;

}
