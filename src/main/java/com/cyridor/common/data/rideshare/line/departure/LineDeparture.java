/*
 * One departure of a line, linked by id to its schedule and its line, with a reference time.
 */
package com.cyridor.common.data.rideshare.line.departure;

import com.cyridor.common.data.time.instance.TimeInstanceSec;

public class LineDeparture {

	public String departure_id;
	
	public String schedule_id;
	
	public String line_id;
	
	public TimeInstanceSec reference_time; //departure time at 1st stop
}
