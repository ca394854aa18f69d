/*
 * Pairs a schedule's id and effective time window with a line's id, number and name; every nested
 * part starts non-null.
 */
package com.cyridor.common.data.rideshare.line.info;

import com.cyridor.common.data.time.TimeWindow;

public class LineScheduleInfo
{
	public static class			ScheduleInfo
	{
		public String		id;
		public TimeWindow	effective	= new TimeWindow();
	}

	public static class			LineInfo
	{
		public String	id;
		public String	number;
		public String	name;
	}

	public ScheduleInfo	schedule	= new ScheduleInfo();
	public LineInfo		line		= new LineInfo();

}
