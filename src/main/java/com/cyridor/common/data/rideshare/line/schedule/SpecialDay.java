/*
 * Names a special day by id and label, with a time window span; the label starts as an empty
 * string.
 */
package com.cyridor.common.data.rideshare.line.schedule;

import com.cyridor.common.data.time.TimeWindow;

public class SpecialDay
{
	public String	id;
	public String	label;

	TimeWindow		span	= new TimeWindow();

	public SpecialDay()
	{
		label = "";
	}
}
