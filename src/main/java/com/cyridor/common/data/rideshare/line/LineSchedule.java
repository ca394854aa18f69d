package com.cyridor.common.data.rideshare.line;

import com.cyridor.common.data.rideshare.line.schedule.Timetable;
import com.cyridor.common.data.time.TimeWindow;

/**
 * A line schedule describes the planned timings of stop points in a line.
 */
public class LineSchedule {
	
	public String id;
	
	public String line_id;
	
	public TimeWindow effective = new TimeWindow();
	
	/**
	 * Unlike effective and vehicle, timetable has no default and stays null until assigned.
	 */
	public Timetable timetable;

	public VehicleInfo vehicle=new VehicleInfo();
	
	public static class VehicleInfo {
		public String space_config;
	}

}
